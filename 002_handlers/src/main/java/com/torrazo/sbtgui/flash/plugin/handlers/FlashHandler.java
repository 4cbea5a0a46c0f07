/*
 * Gives the inherited handler a fixed job name and a flash programmer GUI command builder, leaving
 * how the command runs to the superclass.
 */
package com.torrazo.sbtgui.flash.plugin.handlers;

import com.torrazo.sbtgui.core.commandline.AbstractNios2Handler;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.builder.Nios2FlashProgrammerGuiBuilder;

public class FlashHandler extends AbstractNios2Handler
{   
    protected static final String JOB_NAME = "Nios II Flash Programmer";
    
    public FlashHandler()
    {
        super(JOB_NAME, false);
    }
    
    @Override
    protected ICommandBuilder getBuilder()
    {
        // Each call returns a new builder, so no builder state is shared between calls.
        return new Nios2FlashProgrammerGuiBuilder();
    }
}
