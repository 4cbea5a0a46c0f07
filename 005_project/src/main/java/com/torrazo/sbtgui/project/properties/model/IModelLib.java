/*
 * Combines library makefile observables with build-configuration-aware load and save, adding no
 * members.
 */
package com.torrazo.sbtgui.project.properties.model;

public interface IModelLib extends INios2LibMakefileObservables, 
                                  INios2MakefileProject {

}
