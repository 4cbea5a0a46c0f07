#!/usr/bin/perl
# Stand-in for run_modelsim.pl (run as `perl run_modelsim.pl <modelsim dir>,<quartus project dir>,<system>`):
# logs its arguments and starts the vsim of the given ModelSim folder.
use Cwd 'abs_path'; use File::Basename;
exec 'python3', dirname(abs_path($0)) . '/../../../lib/sbt.py', 'run_modelsim.pl', @ARGV;
