# Stand-in for System Console (system-console), the host program that commands a board through
# JTAG. It simulates one board: the cable "USB-Blaster [1-1]" with device 1, on which sit a Nios II
# processor (JTAG instance 0), a JTAG UART byte stream and an on-chip memory. The processor is the
# program that the nios2-download stand-in runs for that cable (its files <state>/target-*), so the
# byte stream carries that program's standard output (<prefix>.out) and standard input (the FIFO
# <prefix>.in). The memory master also answers the system id peripheral of the design the
# quartus_pgmw stand-in programmed last.
#
# It listens on 127.0.0.1 on a free port and publishes "PORT PID" in <state>/system-console.port,
# where the System Console API stand-in (StandaloneAJIRecordFinder) reads it; <state> is
# $NIOS2_STUB_STATE, else $XDG_RUNTIME_DIR/nios2-stub, else /tmp/nios2-stub-UID. Each connection
# sends Tcl command lines, evaluated in an interpreter of its own; each reply is Tcl text: the
# lines the command printed as `puts stdout "..."`, then `return "RESULT"` or `error "MESSAGE"`.
# After `enable_binary_protocol` on a claimed byte stream the connection carries its raw bytes.
# It ends with its parent process, or with its grandparent (a `sh -c` that started it outlives the program
# that ran the shell).
#
# Usage: system-console [--project_dir=<dir>] [--script=<file>]

set board(cable) {USB-Blaster [1-1]}
set board(device) [list /devices/nios2_board@1#$board(cable)]
set board(bytestream) [list "[lindex $board(device) 0]/jtag_uart#0"]
set board(processor) [list "[lindex $board(device) 0]/cpu#0"]
set board(master) [list "[lindex $board(device) 0]/onchip_mem#0"]
# the files nios2-download keeps for the processor at cable-device-instance
set board(target) target-[regsub -all {[^\w.-]} "$board(cable)-1-0" _]
set board(mem) [binary format x65536]
set board(regs) [lrepeat 32 0]
set started [clock milliseconds]

proc state_dir {} {
	global env
	if {[info exists env(NIOS2_STUB_STATE)] && $env(NIOS2_STUB_STATE) ne ""} {
		set d $env(NIOS2_STUB_STATE)
	} elseif {[info exists env(XDG_RUNTIME_DIR)] && $env(XDG_RUNTIME_DIR) ne ""} {
		set d $env(XDG_RUNTIME_DIR)/nios2-stub
	} else {
		set d /tmp/nios2-stub-[exec id -u]
	}
	file mkdir $d
	return $d
}

foreach arg $argv {
	if {[regexp {^--(project_dir|script)=(.*)$} $arg -> name value]} {
		if {![file exists $value]} {
			puts stderr "system-console: ERROR: no such file or folder: $value"
			exit 1
		}
		if {$name eq "script"} {
			source $value
		}
	}
}

set state [state_dir]
set portfile $state/system-console.port
if {![catch {open $portfile} f]} {
	set published [read $f]
	close $f
	if {[llength $published] == 2 && [file exists /proc/[lindex $published 1]]} {
		puts "System Console already runs on port [lindex $published 0]"
		exit 0
	}
}

# ---------------------------------------------------------------- replies

proc quote {s} {
	set q ""
	foreach c [split $s ""] {
		scan $c %c n
		if {$c in {\\ \" \[ \] \$}} {
			append q \\$c
		} elseif {$c eq "\n"} {
			append q \\n
		} elseif {$n < 32 || $n == 127} {
			append q [format \\u%04x $n]
		} else {
			append q $c
		}
	}
	return "\"$q\""
}

proc reply {sock text} {
	puts -nonewline $sock $text
	flush $sock
}

# ---------------------------------------------------------------- board commands

proc check_path {type path} {
	global board
	if {![info exists board($type)] || $path ni $board($type)} {
		error "no $type service at $path"
	}
}

proc get_service_paths {sock type} {
	global board
	if {$type ni {bytestream processor master device}} {
		return {}
	}
	return $board($type)
}

proc claim_service {sock type path lib args} {
	global claims
	check_path $type $path
	foreach {claim owner} [array get claims] {
		if {[lindex $owner 1] eq $path && [lindex $owner 0] ne $sock && $type eq "bytestream"} {
			error "$path is claimed by another connection"
		}
	}
	set claim /channels/local/$lib/$type[array size claims]
	while {[info exists claims($claim)]} {
		append claim _
	}
	set claims($claim) [list $sock $path $type]
	return $claim
}

proc close_service {sock type claim} {
	global claims
	if {![info exists claims($claim)] || [lindex $claims($claim) 0] ne $sock} {
		error "$claim is not claimed here"
	}
	unset claims($claim)
	return {}
}

proc enable_binary_protocol {sock claim} {
	global claims conn
	if {![info exists claims($claim)] || [lindex $claims($claim) 0] ne $sock
			|| [lindex $claims($claim) 2] ne "bytestream"} {
		error "$claim is no byte stream claimed here"
	}
	dict set conn($sock) binary [clock milliseconds]
	return OK
}

# the state of the program nios2-download runs for the processor
proc processor_status {sock path} {
	global board state
	check_path processor $path
	set prefix $state/$board(target)
	if {![catch {open $prefix.json} f]} {
		set json [read $f]
		close $f
		if {[regexp {"pid":\s*(\d+)} $json -> pid] && [file exists /proc/$pid]} {
			return running
		}
	}
	return [expr {[file exists $prefix.done] ? "finished" : "stopped"}]
}

proc processor_get_registers {sock path} {
	global board
	check_path processor $path
	return $board(regs)
}

# The system id peripheral of the design that the quartus_pgmw stand-in configured the board with
# last (<state>/board.sopcinfo names its .sopcinfo), read as sbt.py does: the first module whose kind
# names sysid and that has a base address. Returns {base words} (id, timestamp), or {} with none.
proc sysid {} {
	global state
	if {[catch {open $state/board.sopcinfo} f] || [catch {open [string trim [read $f]]} g]} {
		catch {close $f}
		return {}
	}
	close $f
	set xml [read $g]
	close $g
	foreach module [lrange [split [regsub -all {<module\s} $xml \x01] \x01] 1 end] {
		regsub {</module>.*} $module {} module
		if {![regexp {^[^>]*\mkind="[^"]*sysid} $module] || ![regexp {^[^>]*\mname="([^"]*)"} $module -> name]} {
			continue
		}
		foreach block [regexp -all -inline {<memoryBlock>.*?</memoryBlock>} $xml] {
			if {[string first <moduleName>$name</moduleName> $block] >= 0
					&& [regexp {<baseAddress>(\d+)</baseAddress>} $block -> base]} {
				set words {}
				foreach p {id timestamp} {
					if {![regexp "<parameter name=\"$p\">.*?<value>(\[^<]*)</value>" $module -> v]
							|| ![string is entier -strict $v]} {
						set v 0
					}
					lappend words $v
				}
				return [list $base [binary format i2 $words]]
			}
		}
	}
	return {}
}

proc master_read_memory {sock path address size} {
	global board
	check_path master $path
	# the peripheral's words stand over the memory, or past its end
	lassign [sysid] base id
	if {$base ne "" && $address >= $base && $address + $size <= $base + 8} {
		binary scan $id @[expr {$address - $base}]cu$size values
	} else {
		if {$address < 0 || $size < 0 || $address + $size > [string length $board(mem)]} {
			error "address range $address+$size is outside the memory"
		}
		set mem $board(mem)
		if {$base ne ""} {
			set mem [string replace $mem $base $base+7 $id]
		}
		binary scan $mem @${address}cu$size values
	}
	set out {}
	foreach v $values {
		lappend out [format 0x%02x $v]
	}
	return $out
}

proc master_write_memory {sock path address values} {
	global board
	check_path master $path
	if {$address < 0 || $address + [llength $values] > [string length $board(mem)]} {
		error "address range is outside the memory"
	}
	set bytes [binary format c* $values]
	set board(mem) [string replace $board(mem) $address [expr {$address + [string length $bytes] - 1}] $bytes]
	return {}
}

proc captured_puts {sock args} {
	global conn
	dict lappend conn($sock) output [lindex $args end]
	return {}
}

# ---------------------------------------------------------------- connections

proc accept {sock host port} {
	global conn
	fconfigure $sock -blocking 0 -buffering none -translation binary
	set i [interp create -safe]
	foreach cmd {get_service_paths claim_service close_service enable_binary_protocol processor_status
			processor_get_registers master_read_memory master_write_memory} {
		interp alias $i $cmd {} $cmd $sock
	}
	interp alias $i puts {} captured_puts $sock
	interp alias $i exit {} drop $sock
	set conn($sock) [dict create interp $i buffer "" command "" output {} binary 0]
	fileevent $sock readable [list receive $sock]
}

proc drop {sock} {
	global conn claims
	if {![info exists conn($sock)]} {
		return
	}
	foreach {claim owner} [array get claims] {
		if {[lindex $owner 0] eq $sock} {
			unset claims($claim)
		}
	}
	interp delete [dict get $conn($sock) interp]
	unset conn($sock)
	catch {close $sock}
}

proc receive {sock} {
	global conn
	if {[catch {read $sock} data] || ([eof $sock] && $data eq "")} {
		drop $sock
		return
	}
	if {[dict get $conn($sock) binary]} {
		to_program $data
		return
	}
	set buffer [dict get $conn($sock) buffer]$data
	while {[set nl [string first \n $buffer]] >= 0} {
		set line [string range $buffer 0 $nl]
		set buffer [string range $buffer [expr {$nl + 1}] end]
		run $sock $line
		if {![info exists conn($sock)]} {
			return
		}
		if {[dict get $conn($sock) binary]} {
			# what follows the command are bytes of the stream
			to_program $buffer
			set buffer ""
		}
	}
	dict set conn($sock) buffer $buffer
}

proc run {sock line} {
	global conn
	set command [dict get $conn($sock) command][encoding convertfrom utf-8 $line]
	if {![info complete $command]} {
		dict set conn($sock) command $command
		reply $sock "# Multi-line command: [string length $command] characters so far\n"
		return
	}
	dict set conn($sock) command ""
	dict set conn($sock) output {}
	set code [catch {[dict get $conn($sock) interp] eval $command} result]
	if {![info exists conn($sock)]} {
		return
	}
	set text ""
	foreach out [dict get $conn($sock) output] {
		append text "puts stdout [quote $out]\n"
	}
	if {$code == 1 || $code > 2} {
		append text "error [quote $result]\n"
	} else {
		append text "return [quote $result]\n"
	}
	reply $sock [encoding convertto utf-8 $text]
}

# ---------------------------------------------------------------- the byte stream

proc to_program {data} {
	global board state
	if {$data eq "" || [catch {open $state/$board(target).in {WRONLY NONBLOCK}} fifo]} {
		return
	}
	fconfigure $fifo -translation binary
	catch {puts -nonewline $fifo $data; close $fifo}
}

# Sends what the program printed since the last time to the connection in binary mode; what it
# prints while none is connected waits, as in the UART's buffer. The first bytes go 300 ms after
# the switch, once the client waits for them.
proc pump {} {
	global board state conn sent started
	set out $state/$board(target).out
	# a run is told by the process id nios2-download keeps for it
	set run ""
	if {![catch {open $state/$board(target).json} f]} {
		regexp {"pid":\s*(\d+)} [read $f] -> run
		close $f
	}
	set done $state/$board(target).done
	# no program, or one that is starting: its process id is not saved yet
	if {($run eq "" || ![file exists /proc/$run]) && ![file exists $done]} {
		after 50 pump
		return
	}
	if {![catch {file stat $out st}]} {
		if {![info exists sent] || [lindex $sent 0] ne "$run $st(ino)" || [lindex $sent 1] > $st(size)} {
			# a new run: from its start, unless it ended before this System Console started
			set old [expr {![info exists sent] && [file exists $done] && [file mtime $done] * 1000 < $started}]
			set sent [list "$run $st(ino)" [expr {$old ? $st(size) : 0}]]
		}
		foreach sock [array names conn] {
			set since [dict get $conn($sock) binary]
			if {$since == 0 || [clock milliseconds] - $since < 300 || [lindex $sent 1] >= $st(size)} {
				continue
			}
			set f [open $out rb]
			seek $f [lindex $sent 1]
			set data [read $f 4096]
			close $f
			if {[catch {reply $sock $data}]} {
				drop $sock
				continue
			}
			lset sent 1 [expr {[lindex $sent 1] + [string length $data]}]
		}
	}
	after 50 pump
}

# ---------------------------------------------------------------- start

proc watch_parent {pids} {
	global portfile
	foreach p $pids {
		if {![file exists /proc/$p]} {
			file delete $portfile
			exit 0
		}
	}
	after 1000 [list watch_parent $pids]
}

proc parent_of {pid} {
	set f [open /proc/$pid/stat]
	regexp {\) \S+ (\d+)} [read $f] -> ppid
	close $f
	return $ppid
}

set server [socket -server accept -myaddr 127.0.0.1 0]
set port [lindex [fconfigure $server -sockname] 2]
set f [open $portfile.[pid] w]
puts $f "$port [pid]"
close $f
file rename -force $portfile.[pid] $portfile
puts "System Console stand-in: listening on 127.0.0.1:$port (board state in $state)"
flush stdout

set ppid [parent_of [pid]]
watch_parent [list $ppid [parent_of $ppid]]
pump
vwait forever
