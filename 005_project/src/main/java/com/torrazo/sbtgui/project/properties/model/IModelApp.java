/*
 * Combines application makefile observables with build-configuration-aware load and save, adding
 * no members.
 */
package com.torrazo.sbtgui.project.properties.model;

public interface IModelApp extends INios2AppMakefileObservables, 
                                  INios2MakefileProject {

}
