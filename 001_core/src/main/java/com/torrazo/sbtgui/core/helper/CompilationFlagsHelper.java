/*
 * Declares a class with no fields or methods of its own.
 */
package com.torrazo.sbtgui.core.helper;

public class CompilationFlagsHelper 
{
}
