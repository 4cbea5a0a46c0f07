package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds makefile variables as lists of strings and tracks edits against the values last loaded or
 * saved.
 */
public abstract class AbstractCommandLine implements ICommandLine {
	/**
	 * A map of makefile {@link String} variable names and
	 * {@link List} objects representing the current (e.g. edited) values.
	 * <p>
	 * When the {@link #load()} method is called, the contents of the
	 * corresponding Makefile variables are stored into this map. When the
	 * {@link #save()} method is called, the contents of this map are calculated
	 * into a delta and are saved to the Makefile. Changes can be made to this
	 * map using the {@link #setValues(String, List)} method.
	 */
	private Map<String, List<String>> map = new HashMap<String, List<String>>();

	/**
	 * A map of makefile {@link String} variable names and
	 * {@link List} objects representing the initial values. This provides
	 * a means of keeping track of changes to the makefile, enabling
	 * a delta to be calculated and saved to the makefile.
	 */
	private Map<String, List<String>> initialMap = new HashMap<String, List<String>>();

	/**
	 * A map of makefile {@link String} variable names to
	 * {@code --set-xxx} option names. This map covers the set, or replace,
	 * operation.
	 */
	protected Map<String,String> setOptionMap;

	/**
	 * Output is split on the platform line separator, so tool output must use the same line
	 * endings.
	 */
	protected static final String NL = System.getProperty("line.separator");

	private IExecutor executor = new Executor();

	/**
	 * Returns the {@code --set-xxx} option name mapped to a makefile variable.
	 * 
	 * @param variable
	 *            a variable name in the makefile
	 * @return the option name used to set the variable, or {@code null} if the
	 *         variable does not exist in the set map.
	 */
	public String getOption(String variable) {
		return setOptionMap.get(variable);
	}

	/**
	 * Initializes the map of variable names in the Makefile to the
	 * corresponding {@code --set-xxx, --add-xxx, --remove-xxx} options.
	 */
	protected abstract void initializeOptionMap();

	/**
	 * @return a new command builder for the tool that reads and updates this command line's file
	 */
	protected abstract ICommandBuilder getCommandBuilder();

	/**
	 * Runs before subclass fields are initialised, so initializeOptionMap must not rely on
	 * subclass constructor state.
	 */
	protected AbstractCommandLine() {
		initializeOptionMap();
	}

	protected IExecutor getExecutor() {
		return executor;
	}

	protected Map<String, List<String>> getCurrent() {
		return map;
	}

	protected Map<String, List<String>> getInitial() {
		return initialMap;
	}

	@Override
	public boolean isDirty() {
		// Dirty whenever any key or list differs from the initial values, compared element by
		// element and in order.
		return !getCurrent().equals(getInitial());
	}

	@Override
	public List<String> getValues(String name) {
		if (!getCurrent().containsKey(name)) return null;
		return getCurrent().get(name);
	}

	@Override
	public String getValue(String name) {
		if (!getCurrent().containsKey(name)) return null;
		// Returns the first value only; a variable present with an empty list throws here.
		return getCurrent().get(name).get(0);
	}

	@Override
	public void setValues(String name, List<String> values) {
		// Only variables already present from load can be set; unknown names are ignored. A null
		// list is stored as one empty string.
		if (getCurrent().containsKey(name)) {
			if (values == null) getCurrent().put(name,new ArrayList<String>(Arrays.asList("")));
			else getCurrent().put(name, values);
		}
	}

	@Override
	public void setValue(String name, String value) {
		setValues(name,new ArrayList<String>(Arrays.asList(value)));
	}

	/**
	 * Emits remove options for entries only in the old list, then add options for entries only in
	 * the new one. Old [a, b] and new [b, c] give remove a, then add c.
	 */
	public void calculateDelta(ICommandBuilder builder, String addOptionName, String removeOptionName, List<String> oldList, List<String> newList) {
		if (newList == null || newList.size() == 0) {
			if (oldList == null || oldList.size() == 0) return;
			// Remove the old list items
			for (String entry : oldList) {
				builder.addOption(removeOptionName, entry);
			}
			return;
		} else if (oldList == null || oldList.size() == 0) {
			// Add the new list items
			for (String entry : newList) {
				builder.addOption(addOptionName, entry);
			}
			return;
		}

		List<String> removeList = new ArrayList<String>(oldList);
		List<String> addList = new ArrayList<String>(newList);

		removeList.removeAll(newList);
		addList.removeAll(oldList);

		for (String entry : removeList) {
			builder.addOption(removeOptionName, entry);
		}

		for (String entry : addList) {
			builder.addOption(addOptionName, entry);
		}
	}

	/**
	 * Emits one set option per changed or new key. Keys only in the old map are never emitted, and
	 * only the first value of each list is written; for example, with no mapped option, key X
	 * changed to [v, w] gives the default option with X and v.
	 */
	public void calculateDelta(ICommandBuilder builder, String defaultOptionName, Map<String,List<String>> oldMap, Map<String,List<String>> newMap) {
		Map<String,List<String>> saveMap = new HashMap<String,List<String>>();
		saveMap.putAll(newMap);

		for (String key : oldMap.keySet()) {
			if (saveMap.containsKey(key)) {
				List<String> newValue = saveMap.get(key);
				List<String> oldValue = oldMap.get(key);

				if (newValue == null) {
					if (oldValue == null) {
						// Unchanged, nothing to save
						saveMap.remove(key);
						continue;
					}
					// Keep the key so the variable is set to an empty value
					continue;
				}

				if (newValue.equals(oldValue)) {
					// Unchanged, nothing to save
					saveMap.remove(key);
					continue;
				}

			}
		}

		for (String key : saveMap.keySet()) {
			List<String> values = saveMap.get(key);
			String optionName = getOption(key);
			String value = "";
			if (values != null && values.size() > 0) {
				value = values.get(0);
			}
			if (optionName != null && optionName.length() > 0) {
				builder.addOption(optionName, value);
			} else {
				builder.addOption(defaultOptionName, new String[] {key, value});
			}
		}
	}
}
