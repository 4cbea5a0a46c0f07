/*
 * Sets up source lookup for a debug session so that file paths recorded at build time resolve to
 * sources under the local kit directory from Nios2Environ.getSopcKitNios2. initializeParticipants
 * adds a CygwinSourceLookupParticipant, which rewrites "/cygdrive/" and project-relative frame
 * paths. initializeDefaults replaces the source containers with the default container followed by
 * a MappingSourceContainer of path pairs. The mapping depends on the host: Windows hosts get one
 * build-prefix entry plus a drive entry, and other hosts get a different build prefix.
 */
package com.torrazo.sbtgui.launch.source_locator;

import com.torrazo.sbtgui.core.environ.Nios2Environ;

import org.eclipse.cdt.debug.core.sourcelookup.MappingSourceContainer;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.cdt.debug.internal.core.sourcelookup.MapEntrySourceContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;

public class CygwinSourceLookupDirector extends CSourceLookupDirector {
	/**
	 * Library header subfolder that is appended to the local tools path for the "/bits" and
	 * "/debug" entries.
	 */
	public static final String INCLUDE_CPP = "/include/c++/3.4.6";
	/**
	 * Prefixes mapped from, one for Windows hosts and one for other hosts; each is joined with
	 * "/bin/nios2-gnutools/src" and mapped onto the same suffix under the local kit.
	 */
	public static final String BUILD_NIOS2EDS_GNUTOOLS_WIN32 = "/build/nios2eds-gnutools-win32-9.1";
	public static final String BUILD_NIOS2EDS_GNUTOOLS_LINUX32 = "/data/sc-build/build/nios2eds-gnutools-linux32-9.1";
	protected static final String NIOS2_GNUTOOLS = "nios2-gnutools";

	@Override
	public void initializeParticipants() {
		// The custom participant is added before super.initializeParticipants runs, so it is
		// registered ahead of any participants that call adds.
		super.addParticipants(new ISourceLookupParticipant[] { new CygwinSourceLookupParticipant() });
		super.initializeParticipants();
	}

	@Override
	public void initializeDefaults(ILaunchConfiguration configuration) throws CoreException {
        // The superclass defaults are computed first but are overwritten by the
        // setSourceContainers call at the end.
        super.initializeDefaults(configuration);

        MappingSourceContainer mapping = new MappingSourceContainer(NIOS2_GNUTOOLS);

        String sopcKitNios2 = Nios2Environ.getSopcKitNios2();
        // For example, a kit at "C:/kit" gives "C:/kit/bin/nios2-gnutools" as the local tools
        // root.
        String nios2Gnutools = sopcKitNios2 + "/bin/" + NIOS2_GNUTOOLS;
        if (Nios2Environ.isWin32()) {
            mapping.addMapEntry(new MapEntrySourceContainer(new Path(BUILD_NIOS2EDS_GNUTOOLS_WIN32 + "/bin/" +  NIOS2_GNUTOOLS + "/src"),
                                                            new Path(nios2Gnutools + "/src")));
            // The drive letter before the first colon of the kit path is lowercased: for "C:/kit"
            // the colon is at 1, the drive is "c", and "/cygdrive/c" maps to "c:/". A path with no
            // colon, or one starting with a colon, adds no drive entry.
            int colon = sopcKitNios2.indexOf(':');
            if (colon > 0) {
                String drive = sopcKitNios2.substring(0, colon).toLowerCase();
                mapping.addMapEntry(new MapEntrySourceContainer(new Path("/cygdrive/" + drive),
                                                                new Path(drive + ":/")));
            }
        } else {
        	mapping.addMapEntry(new MapEntrySourceContainer(new Path(BUILD_NIOS2EDS_GNUTOOLS_LINUX32 + "/bin/" + NIOS2_GNUTOOLS + "/src"),
                                                            new Path(nios2Gnutools + "/src")));
        }
        mapping.addMapEntry(new MapEntrySourceContainer(new Path("/bits"),
                                                        new Path(nios2Gnutools + INCLUDE_CPP + "/bits")));
        mapping.addMapEntry(new MapEntrySourceContainer(new Path("/debug"),
                                                        new Path(nios2Gnutools + INCLUDE_CPP + "/debug")));

	    // Seven entries cover the relative newlib path prefixed by one to seven "../" levels, all
	    // mapped to the same local newlib tree, so a file recorded at any of these depths is
	    // found; deeper prefixes are not mapped.
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../../../src/newlib-1.16/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/newlib-1.16/")));

        // The gcc sources get the same seven relative depths as newlib.
        mapping.addMapEntry(new MapEntrySourceContainer(new Path("../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));

	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));
	    mapping.addMapEntry(new MapEntrySourceContainer(new Path("../../../../../../../src/gcc-4.1/"),
                                                        new Path(sopcKitNios2 + "/bin/gnu/src/gcc-4.1/")));

        // The DefaultSourceContainer comes first and the mapping second, replacing whatever
        // containers super.initializeDefaults set.
        setSourceContainers(new ISourceContainer[] { new DefaultSourceContainer(), mapping });
	}
}
