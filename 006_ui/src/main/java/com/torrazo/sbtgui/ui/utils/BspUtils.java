package com.torrazo.sbtgui.ui.utils;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspConsole;
import com.torrazo.sbtgui.core.commandline.builder.Nios2BspCreateSettingsBuilder;
import com.torrazo.sbtgui.core.commandline.model.BspType;
import com.torrazo.sbtgui.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BspUtils {

	private IExecutor executor;

	public final static String PROPERTY_NAME_BSP_DEFAULT_VERSION = "default";
	
	public BspUtils() {
		this(new Executor());
	}
	
	/**
	 * @param exec - executor used to run the command line tools
	 */
	public BspUtils (IExecutor exec) {
		executor = exec;
	}

	/**
	 * Returns a list of CPU from sopc file
	 * @param sopcinfo - path to the sopc file
	 * @return - a list of CPU
	 */
	public List<String> getCpuFromSopcinfo(String sopcinfo) {
		List<String> list = new ArrayList<String>();
		Nios2BspCreateSettingsBuilder nbcs = new Nios2BspCreateSettingsBuilder();
		nbcs.addOption("--sopc", sopcinfo);
		// Passing "?" as the CPU name asks the tool to list the available CPUs instead of
		// selecting one.
		nbcs.addOption("--cpu-name", "?");
		IResult result = executor.exec(nbcs.toExecutable(), false);
		if (result.getReturnCode()==0) {
			String [] lines = Utils.splitByEOL(result.getStdout());
			// Only a single bracketed output line is parsed; any other output, or a non-zero
			// return code, yields an empty list.
			if (lines.length==1) {
				list.addAll(Utils.getCsvInBracket(lines[0]));
			}
		}
		return list;
	}
	
	/**
	 * Gets a list of supported BSP types
	 * @param cpuname - name of the CPU, optional
	 * @param sopcInfo - path to sopc file, optional
	 * @return - a list of supported bsp
	 */
	public List<BspType> getSupportedBspList(String cpuname, String sopcInfo) {
		List<BspType> bspList = new ArrayList<BspType>();
		Nios2BspCreateSettingsBuilder nbcs = new Nios2BspCreateSettingsBuilder();
		nbcs.addOption("--type", "names,types");
		// Both filters are optional; a null argument leaves its option off the command line.
		if (sopcInfo!=null){
			nbcs.addOption("--sopc", sopcInfo);
		}
		if (cpuname!=null){
			nbcs.addOption("--cpu-name", cpuname);
		}
		IResult result = executor.exec(nbcs.toExecutable(), false);
		if (result.getReturnCode()==0) {
			String [] stdout = Utils.splitByEOL(result.getStdout());
			List<String> types = null, names = null;
			// Two output lines are read as names then types; if their counts differ, the types
			// stand in for the names so the indexed loop below cannot run past either list.
			if (stdout.length==2){
				names = Utils.getCsvInBracket(stdout[0]);
				types = Utils.getCsvInBracket(stdout[1]);
				if (types.size() != names.size()) {
					names = types;
				}
			} else if (stdout.length==1) {
				types = Utils.getCsvInBracket(stdout[0]);
				names = types;
			}
			if (types != null && types.size()>0) {
				for (int i=0; i<types.size(); i++){
					bspList.add(new BspType(types.get(i).trim(), names.get(i).trim(), ""));
				}
			}
		} 
		return bspList;
	}
	
	/**
	 * Returns a list of bsp versions
	 * @param bspType - bsp name, e.g. spi_flash
	 * @param sopcInfo - path to sopc file
	 * @return - a list of bsp versions
	 */
	public List<String> getBspVersionList(String bspType, String sopcInfo) {
		List<String> bspVersions = new ArrayList<String>();
		// An empty or null BSP type or sopc path returns an empty list without running the tool.
		if (bspType != null && bspType.length()!=0) {
			if (sopcInfo != null && sopcInfo.length()!=0) {
				Nios2BspConsole nbcs = new Nios2BspConsole();
				// The backslashes escape the quotes, brackets and dollar sign in the console
				// command string, so the puts output comes back wrapped in brackets for
				// getValuesInBracket.
				String getBspTypeVersionsCmd = 
					new StringBuilder("set versions [ get_available_bsp_type_versions ")
					.append(bspType)
					.append(" ")
					.append(sopcInfo)
					.append(" ]; puts \\\"Available BSP type versions are: \\[ \\$versions \\]\\\"").toString();
				nbcs.addOption("--cmd", getBspTypeVersionsCmd);
				IResult result = executor.exec(nbcs.toExecutable(), false);
				if (result.getReturnCode()==0) {
					String [] stdout = Utils.splitByEOL(result.getStdout());
					if (stdout.length==1){
						String versions = stdout[0];
						// Versions inside the brackets are separated by spaces, not commas.
						bspVersions.addAll(Utils.getValuesInBracket(versions, " "));
					}
				}
			}
		}
		return bspVersions;
	}
}
