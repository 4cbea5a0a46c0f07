/* Stand-in for Eclipse CDT (see README): only the members SBT GUI calls. */
package org.eclipse.cdt.core.settings.model;

/**
 * A setting entry of a language (include path, include file, macro).
 */
public interface ICLanguageSettingEntry extends ICSettingEntry {
}
