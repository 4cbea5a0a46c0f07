# Source this file (bash: `. stubs/tools/env.sh`) to use the tool stand-ins of this folder: it sets
# QUARTUS_ROOTDIR and SOPC_KIT_NIOS2 as the plug-ins expect them and puts the tool folders on PATH.
# Shells without BASH_SOURCE: set STUB_TOOLS to this folder first.
STUB_TOOLS=${STUB_TOOLS:-$(cd "$(dirname "${BASH_SOURCE:-$0}")" && pwd)}
export QUARTUS_ROOTDIR="$STUB_TOOLS/quartus"
export SOPC_KIT_NIOS2="$STUB_TOOLS/nios2eds"
export PATH="$SOPC_KIT_NIOS2/sdk2/bin:$SOPC_KIT_NIOS2/bin:$SOPC_KIT_NIOS2/bin/gnu/H-x86_64-pc-linux-gnu/bin:$QUARTUS_ROOTDIR/bin:$QUARTUS_ROOTDIR/sopc_builder/bin:$PATH"
