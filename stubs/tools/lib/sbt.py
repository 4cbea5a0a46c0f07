#!/usr/bin/env python3
"""Stand-in for the Nios II Software Build Tools command-line programs (BSP, application, library
and software-example generators, settings query/update, nios2-download) and the GUI programs the
plug-ins start. Each tool in stubs/tools/**/bin is a small wrapper that calls `sbt.py <tool> args`.
The tools work from their inputs: they read the .sopcinfo they are given, keep their state in the
files they write (settings.bsp, Makefile, public.mk) and build with the host compilers through the
nios2-elf-* stand-ins. Every call is logged in $NIOS2_STUB_STATE/calls.log."""
import json, os, re, shutil, signal, subprocess, sys, time
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TEMPLATES = os.path.join(ROOT, 'nios2eds', 'examples', 'software')
ACDS = '18.1'
BSP_TYPES = [('hal', 'HAL'), ('lwhal', 'Lightweight HAL')]
BSP_VERSIONS = ['default', ACDS]


class Fail(Exception):
	"""A tool error: the message goes to stderr and the tool exits with rc."""
	def __init__(self, msg, rc=1):
		Exception.__init__(self, msg)
		self.rc = rc


def state_dir():
	d = os.environ.get('NIOS2_STUB_STATE') or (os.path.join(os.environ['XDG_RUNTIME_DIR'], 'nios2-stub')
		if os.environ.get('XDG_RUNTIME_DIR') else '/tmp/nios2-stub-%d' % os.getuid())
	os.makedirs(d, exist_ok=True)
	return d


def norm_args(argv):
	"""Joins a quoted value split over several tokens and strips one layer of quotes."""
	out, pending, q = [], None, None
	for a in argv:
		if pending is not None:
			pending += ' ' + a
			if a.endswith(q):
				out.append(pending)
				pending = None
			continue
		m = re.match(r'^(--[\w-]+=)?(["\'])', a)
		if m and not (a.endswith(m.group(2)) and len(a) > m.end()):
			pending, q = a, m.group(2)
		else:
			out.append(a)
	if pending is not None:
		out.append(pending)
	res = []
	for a in out:
		m = re.match(r'^(--[\w-]+=)?(["\'])(.*)\2$', a, re.S)
		res.append((m.group(1) or '') + m.group(3) if m else a)
	return res


def parse(argv, spec):
	"""Parses `--opt value`, `--opt=value` and flags. spec maps option to its count of values
	(0, 1, 2 or '+' for all up to the next option). Returns ([(opt, values)], positionals)."""
	opts, pos, i = [], [], 0
	while i < len(argv):
		a = argv[i]
		i += 1
		if not a.startswith('--'):
			pos.append(a)
			continue
		name, eq, val = a.partition('=')
		if name not in spec:
			raise Fail('unknown option: ' + name)
		n = spec[name]
		vals = [val] if eq and n else []
		while (n == '+' and i < len(argv) and not argv[i].startswith('--')) or (n != '+' and len(vals) < n):
			if i >= len(argv):
				raise Fail('option %s needs %s value(s)' % (name, n))
			vals.append(argv[i])
			i += 1
		opts.append((name, vals))
	return opts, pos


def first(opts, name, default=None):
	for o, v in opts:
		if o == name:
			return v[0] if v else ''
	return default


def has(opts, name):
	return any(o == name for o, _ in opts)


def write(path, text, mode=None):
	d = os.path.dirname(path)
	if d:
		os.makedirs(d, exist_ok=True)
	with open(path, 'w') as f:
		f.write(text)
	if mode:
		os.chmod(path, mode)


def rel(path, start):
	return os.path.relpath(os.path.abspath(path), os.path.abspath(start))

# ---------------------------------------------------------------- .sopcinfo


def read_sopc(path):
	"""Returns the system name and the (name, kind) of every module, in file order."""
	if not path or not os.path.isfile(path):
		raise Fail('SOPC information file not found: %s' % path)
	try:
		root = ET.parse(path).getroot()
	except ET.ParseError as e:
		raise Fail('cannot read %s: %s' % (path, e))
	mods = [(m.get('name'), m.get('kind', '')) for m in root.iter('module') if m.get('name')]
	bases = {}
	for b in root.iter('memoryBlock'):
		name, base = b.findtext('moduleName'), b.findtext('baseAddress')
		if name and base and base.isdigit():
			bases.setdefault(name, int(base))
	params = {m.get('name'): {p.get('name'): p.findtext('value', '') for p in m.iter('parameter')} for m in root.iter('module')}
	return {'name': root.get('name', os.path.splitext(os.path.basename(path))[0]), 'modules': mods, 'bases': bases,
		'params': params, 'qsys': root.get('fabric', 'QSYS').upper() == 'QSYS', 'path': os.path.abspath(path)}


def cpus(sopc):
	return [n for n, k in sopc['modules'] if k.startswith('altera_nios2')]


def pick_cpu(sopc, cpu):
	names = cpus(sopc)
	if not names:
		raise Fail('no Nios II processor in the SOPC information file')
	if cpu is None:
		if len(names) > 1:
			raise Fail('several processors (%s): choose one with --cpu-name' % ', '.join(names))
		return names[0]
	if cpu not in names:
		raise Fail('processor %s not found; available: %s' % (cpu, ', '.join(names)))
	return cpu


def uart_of(sopc):
	for n, k in sopc['modules']:
		if 'uart' in k:
			return n
	return 'none'

# ---------------------------------------------------------------- BSP settings


def default_settings(bsp_type, sopc):
	p = 'lwhal' if bsp_type == 'lwhal' else 'hal'
	s = {p + '.make.bsp_cflags_debug': '-g', p + '.make.bsp_cflags_defined_symbols': '',
		p + '.make.bsp_cflags_optimization': '-O0', p + '.make.bsp_cflags_undefined_symbols': '',
		p + '.make.bsp_cflags_warnings': '-Wall', p + '.make.bsp_cflags_user_flags': '',
		p + '.make.bsp_asflags': '', p + '.stdout': uart_of(sopc), p + '.stdin': uart_of(sopc)}
	if p == 'hal':
		s.update({'hal.enable_c_plus_plus': '1', 'hal.enable_gprof': '0', 'hal.enable_reduced_device_drivers': '0',
			'hal.enable_sim_optimize': '0', 'hal.enable_small_c_library': '0'})
	return s


def read_settings(path):
	if not os.path.isfile(path):
		raise Fail('BSP settings file not found: %s' % path)
	try:
		root = ET.parse(path).getroot()
	except ET.ParseError as e:
		raise Fail('cannot read %s: %s' % (path, e))
	b = {k: root.findtext(k, '') for k in ('BspType', 'BspTypeVersion', 'SopcDesignFile', 'CpuName')}
	b['settings'] = {s.findtext('Name'): s.findtext('Value', '') for s in root.iter('Setting')}
	b['path'] = path
	return b


def save_settings(b):
	root = ET.Element('BspSettingsFile')
	for k in ('BspType', 'BspTypeVersion', 'SopcDesignFile', 'CpuName'):
		ET.SubElement(root, k).text = b[k]
	for k, v in b['settings'].items():
		s = ET.SubElement(root, 'Setting')
		ET.SubElement(s, 'Name').text = k
		ET.SubElement(s, 'Value').text = v
	ET.indent(root)
	write(b['path'], '<?xml version="1.0" encoding="UTF-8"?>\n<!-- BSP settings, kept by the nios2-bsp stand-in tools -->\n'
		+ ET.tostring(root, encoding='unicode') + '\n')


def sopc_path(b):
	p = b['SopcDesignFile']
	return p if os.path.isabs(p) else os.path.join(os.path.dirname(os.path.abspath(b['path'])), p)


def check_type(bsp_type, version=None):
	if bsp_type not in [t for t, _ in BSP_TYPES]:
		raise Fail('unknown BSP type %s; supported: %s' % (bsp_type, ', '.join(t for t, _ in BSP_TYPES)))
	if version is not None and version not in BSP_VERSIONS:
		raise Fail('BSP type %s has no version %s; available: %s' % (bsp_type, version, ' '.join(BSP_VERSIONS)))


def create_settings(path, bsp_type, sopcfile, cpu, version, sets):
	check_type(bsp_type, version or 'default')
	sopc = read_sopc(sopcfile)
	sd = os.path.dirname(os.path.abspath(path))
	b = {'path': path, 'BspType': bsp_type, 'BspTypeVersion': version or 'default', 'CpuName': pick_cpu(sopc, cpu),
		'SopcDesignFile': sopcfile if os.path.isabs(sopcfile) else rel(sopcfile, sd),
		'settings': default_settings(bsp_type, sopc)}
	apply_sets(b, sets)
	save_settings(b)
	return b


def apply_sets(b, sets):
	for name, value in sets:
		if name not in b['settings']:
			raise Fail('unknown setting %s for a %s BSP' % (name, b['BspType']))
		b['settings'][name] = value


def settings_of(opts):
	return [tuple(v) for o, v in opts if o == '--set']

# ---------------------------------------------------------------- generated makefiles

COMPILE_RULES = r'''obj_of = $(OBJ_DIR)/$(subst ..,__,$(patsubst /%,%,$(basename $(1)))).o
define compile_rule
$(call obj_of,$(1)): $(1) $(MAKEFILE_LIST)
	@mkdir -p $$(@D)
	$(2) -MMD -MP $$(CPPFLAGS) $(3) -c $$< -o $$@
endef
$(foreach s,$(C_SRCS),$(eval $(call compile_rule,$(s),$$(CC),$$(CFLAGS))))
$(foreach s,$(CXX_SRCS),$(eval $(call compile_rule,$(s),$$(CXX),$$(CFLAGS))))
$(foreach s,$(ASM_SRCS),$(eval $(call compile_rule,$(s),$$(CC),$$(ASFLAGS))))
OBJS := $(foreach s,$(C_SRCS) $(CXX_SRCS) $(ASM_SRCS),$(call obj_of,$(s)))
-include $(OBJS:.o=.d)
'''

TOOLS = '''CC := nios2-elf-gcc
CXX := nios2-elf-g++
AR := nios2-elf-ar
OBJCOPY := nios2-elf-objcopy
OBJDUMP := nios2-elf-objdump
'''

BSP_MAKEFILE = '''# TYPE: BSP_PRIVATE_MAKEFILE
# ACDS_VERSION: {acds}
# BSP makefile written by the nios2-bsp-generate-files stand-in from {settings}; it is
# written again on each generate, so change the settings file instead.
SETTINGS_FILE := {settings}
SOPC_FILE := {sopc}
CPU_NAME := {cpu}
BSP_CFLAGS := {cflags}
BSP_ASFLAGS := {asflags}
ALT_INCLUDE_DIRS :=
ALT_CPPFLAGS :=
ALT_CFLAGS :=
include public.mk
{tools}OBJ_DIR := obj
C_SRCS := alt_sys_init.c HAL/src/alt_stdio.c
CPPFLAGS := $(addprefix -I,$(ALT_INCLUDE_DIRS)) $(ALT_CPPFLAGS)
CFLAGS := $(BSP_CFLAGS) $(ALT_CFLAGS)
ASFLAGS := $(BSP_ASFLAGS)
.PHONY: all clean
all: libhal_bsp.a
{rules}libhal_bsp.a: $(OBJS)
	$(AR) rcs $@ $^
clean:
	rm -rf obj libhal_bsp.a
'''

BSP_PUBLIC = '''# TYPE: BSP_PUBLIC_MAKEFILE
# ACDS_VERSION: {acds}
# Public part of the BSP, included by the makefiles of applications and libraries that use it.
BSP_TYPE := {type}
ALT_BSP_DIR := $(patsubst %/,%,$(dir $(lastword $(MAKEFILE_LIST))))
ALT_INCLUDE_DIRS += $(ALT_BSP_DIR) $(ALT_BSP_DIR)/HAL/inc
ALT_LIBRARY_DIRS += $(ALT_BSP_DIR)
ALT_LIBRARY_NAMES += hal_bsp
ALT_CPPFLAGS += {cppflags}
ALT_CFLAGS += {cflags}
ALT_LDFLAGS += {cflags}
ALT_MEMORIES += {memories}
ALT_ELF_META := $(ALT_BSP_DIR)/nios2_meta.txt
'''

SYSTEM_H = '''/* system.h of the BSP for processor {cpu} of system {system}, written by the
 * nios2-bsp-generate-files stand-in from {sopc}. */
#ifndef SYSTEM_H_
#define SYSTEM_H_
#define ALT_CPU_NAME "{cpu}"
#define ALT_SYSTEM_NAME "{system}"
#define ALT_STDOUT "/dev/{stdout}"
#define ALT_STDIN "/dev/{stdin}"
{modules}#endif
'''

ALT_STDIO_H = '''/* Small stdio of the BSP (written by the nios2-bsp-generate-files stand-in). */
#ifndef ALT_STDIO_H_
#define ALT_STDIO_H_
int alt_putchar(int c);
int alt_putstr(const char *s);
void alt_printf(const char *fmt, ...);
#endif
'''

ALT_STDIO_C = '''#include <stdarg.h>
#include <stdio.h>
#include "sys/alt_stdio.h"

int alt_putchar(int c) { return putchar(c); }
int alt_putstr(const char *s) { return fputs(s, stdout); }
void alt_printf(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vprintf(fmt, ap);
	va_end(ap);
}
'''

ALT_SYS_INIT_C = '''#include "system.h"

/* Device set-up of the BSP: on this host there is nothing to set up. */
const char *alt_cpu_name = ALT_CPU_NAME;
void alt_sys_init(void) {}
'''


def generate_bsp(bsp_dir, settings_path):
	b = read_settings(settings_path)
	s, p = b['settings'], ('lwhal' if b['BspType'] == 'lwhal' else 'hal')
	sopc = read_sopc(sopc_path(b))
	mk = lambda k: s.get(p + '.make.bsp_' + k, '')
	debug = '' if mk('cflags_debug') == 'none' else mk('cflags_debug')
	cflags = ' '.join(x for x in (mk('cflags_optimization'), debug, mk('cflags_warnings'), mk('cflags_defined_symbols'),
		mk('cflags_undefined_symbols'), mk('cflags_user_flags')) if x)
	cpp = ['-DALT_SIM_OPTIMIZE' for k in ['hal.enable_sim_optimize'] if s.get(k) == '1']
	cpp += ['-DALT_USE_SMALL_DRIVERS' for k in ['hal.enable_reduced_device_drivers'] if s.get(k) == '1']
	cpp += ['-DSMALL_C_LIB' for k in ['hal.enable_small_c_library'] if s.get(k) == '1']
	sd = os.path.dirname(os.path.abspath(settings_path))
	sopcfile = b['SopcDesignFile'] if os.path.isabs(b['SopcDesignFile']) else rel(os.path.join(sd, b['SopcDesignFile']), bsp_dir)
	write(os.path.join(bsp_dir, 'Makefile'), BSP_MAKEFILE.format(acds=ACDS, settings=rel(settings_path, bsp_dir),
		sopc=sopcfile, cpu=b['CpuName'], cflags=cflags, asflags=mk('asflags'), tools=TOOLS, rules=COMPILE_RULES))
	write(os.path.join(bsp_dir, 'public.mk'), BSP_PUBLIC.format(acds=ACDS, type=b['BspType'], cppflags=' '.join(cpp),
		cflags='-pg' if s.get('hal.enable_gprof') == '1' else '',
		memories=' '.join(n for n, k in sopc['modules'] if re.search('memory|ram', k))))
	mods = ''
	for n, k in sopc['modules']:
		u = re.sub(r'\W', '_', n).upper()
		mods += '#define %s_NAME "/dev/%s"\n#define %s_TYPE "%s"\n' % (u, n, u, k.upper())
		if n in sopc['bases']:
			mods += '#define %s_BASE 0x%x\n' % (u, sopc['bases'][n])
	write(os.path.join(bsp_dir, 'system.h'), SYSTEM_H.format(cpu=b['CpuName'], system=sopc['name'], sopc=sopcfile,
		stdout=s.get(p + '.stdout', 'none'), stdin=s.get(p + '.stdin', 'none'), modules=mods))
	write(os.path.join(bsp_dir, 'HAL', 'inc', 'sys', 'alt_stdio.h'), ALT_STDIO_H)
	write(os.path.join(bsp_dir, 'HAL', 'src', 'alt_stdio.c'), ALT_STDIO_C)
	write(os.path.join(bsp_dir, 'alt_sys_init.c'), ALT_SYS_INIT_C)
	write_elf_meta(os.path.join(bsp_dir, 'nios2_meta.txt'), b, sopc)
	print('Generated the %s BSP files in %s' % (b['BspType'], bsp_dir))


def write_elf_meta(path, b, sopc):
	"""Writes the system information that the application makefiles put into each ELF (section .nios2_meta):
	key=value lines read by the launch plug-in (processor, system id, standard devices, Quartus project)."""
	s, p = b['settings'], ('lwhal' if b['BspType'] == 'lwhal' else 'hal')
	qdir = os.path.dirname(sopc['path'])
	meta = {'cpu': b['CpuName'], 'sopc_name': sopc['name'], 'qsys': str(sopc['qsys']).lower(), 'quartus_project': qdir,
		'stdin': s.get(p + '.stdin', 'none'), 'stdout': s.get(p + '.stdout', 'none'), 'stderr': s.get(p + '.stdout', 'none'),
		'simulation': str(s.get('hal.enable_sim_optimize') == '1').lower(), 'profiling': str(s.get('hal.enable_gprof') == '1').lower()}
	qpf = sorted(f for f in os.listdir(qdir) if f.endswith('.qpf'))
	if qpf:
		meta['qpf'] = os.path.join(qdir, qpf[0])
	for n, k in sopc['modules']:
		if 'sysid' in k and n in sopc['bases']:
			par = sopc['params'].get(n, {})
			meta.update({'sysid_base': '0x%08x' % sopc['bases'][n], 'sysid_hash': par.get('id', ''),
				'sysid_timestamp': par.get('timestamp', '')})
			break
	write(path, ''.join('%s=%s\n' % (k, v.replace('\\', '/')) for k, v in sorted(meta.items())))


def bsp_settings_file(bsp_dir):
	"""The settings file named by SETTINGS_FILE in a BSP's Makefile."""
	mf = os.path.join(bsp_dir, 'Makefile')
	if not os.path.isfile(mf):
		raise Fail('no BSP makefile in %s' % bsp_dir)
	m = re.search(r'^SETTINGS_FILE\s*:=\s*(\S+)', open(mf).read(), re.M)
	return os.path.join(bsp_dir, m.group(1) if m else 'settings.bsp')

# ---------------------------------------------------------------- Tcl subset for --cmd


def tcl(s, env, i=0, close=None):
	"""Evaluates a small Tcl subset (words, "..." {...} [...] $var and backslash substitution) and
	returns (result of the last command, index after the script)."""
	result, words, n = '', [], len(s)
	while True:
		while i < n and s[i] in ' \t':
			i += 1
		if i >= n or s[i] in ';\n' or (close and s[i] == close):
			if words:
				result, words = env(words), []
			if i >= n:
				if close:
					raise Fail('missing close-bracket in: ' + s)
				return result, i
			i += 1
			if s[i - 1] == close:
				return result, i
			continue
		if s[i] == '{':
			depth, j = 1, i + 1
			while depth:
				if j >= n:
					raise Fail('missing close-brace in: ' + s)
				depth += {'{': 1, '}': -1}.get(s[j], 0)
				j += 1
			words.append(s[i + 1:j - 1])
			i = j
			continue
		quoted, w = s[i] == '"', ''
		i += quoted
		while i < n:
			c = s[i]
			if quoted and c == '"':
				i += 1
				break
			if not quoted and (c in ' \t;\n' or c == close):
				break
			if c == '\\' and i + 1 < n:
				w += {'n': '\n', 't': '\t'}.get(s[i + 1], s[i + 1])
				i += 2
			elif c == '[':
				r, i = tcl(s, env, i + 1, ']')
				w += r
			elif c == '$' and re.match(r'\w', s[i + 1:i + 2]):
				name = re.match(r'\w+', s[i + 1:]).group()
				w += env(['set', name])
				i += 1 + len(name)
			else:
				w += c
				i += 1
		words.append(w)


def tcl_env(b):
	"""Command table of the Tcl subset; b is the BSP settings (or None)."""
	tvars = {}

	def need_bsp():
		if b is None:
			raise Fail('no BSP settings loaded: give --settings')
		return b

	def call(w):
		cmd, a = w[0], w[1:]
		if cmd == 'set' and len(a) in (1, 2):
			if len(a) == 2:
				tvars[a[0]] = a[1]
			if a[0] not in tvars:
				raise Fail("can't read \"%s\": no such variable" % a[0])
			return tvars[a[0]]
		if cmd == 'puts' and a:
			nonl = a[0] == '-nonewline'
			sys.stdout.write(a[-1] + ('' if nonl else '\n'))
			return ''
		if cmd == 'get_available_bsp_type_versions' and len(a) == 2:
			check_type(a[0])
			read_sopc(a[1])
			return ' '.join(BSP_VERSIONS[1:])  # the wizards put "default" first themselves
		if cmd == 'get_sopcinfo_file' and not a:
			return need_bsp()['SopcDesignFile']
		if cmd == 'get_cpu_name' and not a:
			return need_bsp()['CpuName']
		if cmd == 'get_bsp_type' and not a:
			return need_bsp()['BspType']
		if cmd == 'get_setting' and len(a) == 1:
			if a[0] not in need_bsp()['settings']:
				raise Fail('unknown setting ' + a[0])
			return b['settings'][a[0]]
		if cmd == 'set_setting' and len(a) == 2:
			apply_sets(need_bsp(), [tuple(a)])
			b['dirty'] = True
			return ''
		raise Fail('invalid command name or arguments: ' + ' '.join(w))
	return call

# ---------------------------------------------------------------- BSP tools


def nios2_bsp(argv):
	opts, pos = parse(argv, {'--cpu-name': 1, '--type-version': 1, '--set': 2, '--settings': 1, '--cmd': 1})
	if len(pos) not in (2, 3):
		raise Fail('usage: nios2-bsp <bsp-type> <bsp-dir> [<sopcinfo>] [--cpu-name <cpu>] [--type-version <v>] [--set <name> <value>]...')
	bsp_dir = pos[1]
	os.makedirs(bsp_dir, exist_ok=True)
	settings = os.path.join(bsp_dir, first(opts, '--settings', 'settings.bsp'))
	if os.path.isfile(settings) and len(pos) == 2:
		b = read_settings(settings)
		if b['BspType'] != pos[0]:
			raise Fail('%s holds a %s BSP, not %s' % (settings, b['BspType'], pos[0]))
		apply_sets(b, settings_of(opts))
		save_settings(b)
	else:
		sopcfile = pos[2] if len(pos) == 3 else None
		if sopcfile is None:
			found = [f for f in os.listdir('.') if f.endswith('.sopcinfo')]
			if len(found) != 1:
				raise Fail('give the .sopcinfo file (%d found in the current folder)' % len(found))
			sopcfile = found[0]
		create_settings(settings, pos[0], sopcfile, first(opts, '--cpu-name'), first(opts, '--type-version'), settings_of(opts))
		print('Created BSP settings file %s' % settings)
	run_cmd(opts, settings)
	generate_bsp(bsp_dir, settings)


def run_cmd(opts, settings):
	cmd = first(opts, '--cmd')
	if cmd is not None:
		b = read_settings(settings) if settings else None
		tcl(cmd, tcl_env(b))
		if b and b.get('dirty'):
			save_settings(b)


def bsp_create_settings(argv):
	opts, pos = parse(argv, {'--sopc': 1, '--cpu-name': 1, '--type': 1, '--settings': 1, '--bsp-dir': 1,
		'--type-version': 1, '--set': 2, '--cmd': 1})
	if first(opts, '--cpu-name') == '?':
		print('Available CPUs: [%s]' % ', '.join(cpus(read_sopc(first(opts, '--sopc')))))
		return
	if first(opts, '--type') == 'names,types':
		if first(opts, '--sopc') is not None:
			sopc = read_sopc(first(opts, '--sopc'))
			if first(opts, '--cpu-name') is not None:
				pick_cpu(sopc, first(opts, '--cpu-name'))
		print('BSP type names: [%s]' % ', '.join(n for _, n in BSP_TYPES))
		print('BSP types: [%s]' % ', '.join(t for t, _ in BSP_TYPES))
		return
	settings = first(opts, '--settings')
	if not settings or not first(opts, '--type'):
		raise Fail('usage: nios2-bsp-create-settings --settings <file> --type <bsp-type> --sopc <sopcinfo> [--cpu-name <cpu>] [--bsp-dir <dir>]')
	create_settings(settings, first(opts, '--type'), first(opts, '--sopc'), first(opts, '--cpu-name'),
		first(opts, '--type-version'), settings_of(opts))
	run_cmd(opts, settings)
	if first(opts, '--bsp-dir'):
		generate_bsp(first(opts, '--bsp-dir'), settings)


def bsp_console(argv):
	opts, pos = parse(argv, {'--cmd': 1, '--settings': 1})
	if first(opts, '--cmd') is None:
		raise Fail('usage: nios2-bsp-console [--settings <file>] --cmd "<tcl>"')
	run_cmd(opts, first(opts, '--settings'))


def bsp_query_settings(argv):
	opts, pos = parse(argv, {'--settings': 1, '--show-names': 0, '--get': 1, '--get-all': 0, '--cmd': 1})
	settings = first(opts, '--settings')
	if not settings:
		raise Fail('--settings <file> is required')
	b = read_settings(settings)
	names = list(b['settings']) if has(opts, '--get-all') else [v[0] for o, v in opts if o == '--get']
	for name in names:
		if name not in b['settings']:
			raise Fail('unknown setting %s in %s' % (name, settings))
		print((name + ' ' if has(opts, '--show-names') else '') + b['settings'][name])
	run_cmd(opts, settings)


def bsp_update_settings(argv):
	opts, pos = parse(argv, {'--settings': 1, '--set': 2, '--cmd': 1})
	settings = first(opts, '--settings')
	if not settings:
		raise Fail('--settings <file> is required')
	b = read_settings(settings)
	apply_sets(b, settings_of(opts))
	save_settings(b)
	run_cmd(opts, settings)


def bsp_generate_files(argv):
	opts, pos = parse(argv, {'--bsp-dir': 1, '--settings': 1})
	bsp_dir = first(opts, '--bsp-dir', '.')
	generate_bsp(bsp_dir, first(opts, '--settings') or os.path.join(bsp_dir, 'settings.bsp'))

# ---------------------------------------------------------------- application and library makefiles

LIST_VARS = {'ALT_LIBRARY_ROOT_DIR', 'APP_INCLUDE_DIRS', 'APP_LIBRARY_DIRS', 'APP_LIBRARY_NAMES', 'ALT_INCLUDE_DIRS',
	'LIB_INCLUDE_DIRS', 'C_SRCS', 'CXX_SRCS', 'ASM_SRCS'}
SRC_VARS = [('C_SRCS', ('.c',)), ('CXX_SRCS', ('.cpp', '.cc', '.cxx', '.C')), ('ASM_SRCS', ('.S', '.s'))]

APP_RULES = TOOLS + '''OBJ_DIR := obj/$(BUILD_CONFIG)
ALT_INCLUDE_DIRS :=
ALT_LIBRARY_DIRS :=
ALT_LIBRARY_NAMES :=
ALT_CPPFLAGS :=
ALT_CFLAGS :=
ALT_LDFLAGS :=
ALT_MEMORIES :=
include $(addsuffix /public.mk,$(ALT_LIBRARY_ROOT_DIR)) $(BSP_ROOT_DIR)/public.mk
CPPFLAGS := $(addprefix -I,$(APP_INCLUDE_DIRS) $(ALT_INCLUDE_DIRS)) $(ALT_CPPFLAGS) $(APP_CFLAGS_DEFINED_SYMBOLS) $(APP_CFLAGS_UNDEFINED_SYMBOLS)
CFLAGS := $(APP_CFLAGS_OPTIMIZATION) $(APP_CFLAGS_DEBUG_LEVEL) $(APP_CFLAGS_WARNINGS) $(ALT_CFLAGS) $(APP_CFLAGS_USER_FLAGS)
ASFLAGS := $(APP_ASFLAGS_USER)
LDFLAGS := $(ALT_LDFLAGS) $(APP_LDFLAGS_USER) $(addprefix -L,$(APP_LIBRARY_DIRS) $(ALT_LIBRARY_DIRS))
LDLIBS := $(addprefix -l,$(APP_LIBRARY_NAMES) $(ALT_LIBRARY_NAMES))
LINK := $(if $(CXX_SRCS),$(CXX),$(CC))
LIB_FILES := $(join $(addsuffix /lib,$(ALT_LIBRARY_DIRS)),$(addsuffix .a,$(ALT_LIBRARY_NAMES)))
OBJDUMP_FILE := $(basename $(ELF)).objdump
.PHONY: all clean libs print-elf-name mem_init_generate mem_init_install sim help
all: $(ELF) $(if $(filter 1,$(CREATE_OBJDUMP)),$(OBJDUMP_FILE))
''' + COMPILE_RULES + '''libs:
	@for d in $(ALT_LIBRARY_ROOT_DIR) $(BSP_ROOT_DIR); do $(MAKE) --no-print-directory -C $$d || exit 1; done
$(LIB_FILES): libs ;
$(ELF): $(OBJS) $(LIB_FILES)
	$(LINK) $(LDFLAGS) -o $@ $(OBJS) $(LDLIBS)
	$(if $(ALT_ELF_META),$(OBJCOPY) --add-section .nios2_meta=$(ALT_ELF_META) $@)
$(OBJDUMP_FILE): $(ELF)
	$(OBJDUMP) -d -S $< > $@
print-elf-name:
	@echo $(ELF)
mem_init_generate: $(ELF)
	@mkdir -p mem_init
	@for m in $(ALT_MEMORIES); do echo "$(OBJCOPY) -O ihex $(ELF) mem_init/$$m.hex"; $(OBJCOPY) -O ihex $(ELF) mem_init/$$m.hex || exit 1; done
mem_init_install: mem_init_generate
	@test -d "$(QUARTUS_PROJECT_DIR)" || { echo "mem_init_install: no QUARTUS_PROJECT_DIR" >&2; exit 1; }
	@for m in $(ALT_MEMORIES); do echo "cp mem_init/$$m.hex $(QUARTUS_PROJECT_DIR)/"; cp mem_init/$$m.hex "$(QUARTUS_PROJECT_DIR)/" || exit 1; done
sim: mem_init_generate
	@test -f "$(SPD)" || { echo "sim: SPD file '$(SPD)' not found" >&2; exit 1; }
	@test -x $(VSIM_DIR)/vsim || { echo "sim: no vsim in VSIM_DIR '$(VSIM_DIR)'" >&2; exit 1; }
	$(VSIM_DIR)/vsim $(if $(filter 1,$(ENABLE_VSIM_GUI)),-gui,-c) -do "run -all" $(SPD) $(ELF) mem_init
clean:
	rm -rf obj mem_init $(ELF) $(OBJDUMP_FILE)
help:
	@echo "Targets: all clean libs print-elf-name mem_init_generate mem_init_install sim help"
'''

LIB_RULES = TOOLS + '''OBJ_DIR := obj/$(BUILD_CONFIG)
ALT_LIBRARY_DIRS :=
ALT_LIBRARY_NAMES :=
ALT_CPPFLAGS :=
ALT_CFLAGS :=
include $(addsuffix /public.mk,$(ALT_LIBRARY_ROOT_DIR) $(BSP_ROOT_DIR))
CPPFLAGS := $(addprefix -I,$(LIB_INCLUDE_DIRS) $(ALT_INCLUDE_DIRS)) $(ALT_CPPFLAGS) $(LIB_CFLAGS_DEFINED_SYMBOLS) $(LIB_CFLAGS_UNDEFINED_SYMBOLS)
CFLAGS := $(LIB_CFLAGS_OPTIMIZATION) $(LIB_CFLAGS_DEBUG_LEVEL) $(LIB_CFLAGS_WARNINGS) $(ALT_CFLAGS) $(LIB_CFLAGS_USER_FLAGS)
ASFLAGS := $(LIB_ASFLAGS_USER)
LIB := lib$(LIB_NAME).a
.PHONY: all clean help
all: $(LIB)
''' + COMPILE_RULES + '''$(LIB): $(OBJS)
	$(AR) rcs $@ $^
clean:
	rm -rf obj $(LIB)
help:
	@echo "Targets: all clean help"
'''

LIB_PUBLIC = '''# TYPE: LIB_PUBLIC_MAKEFILE
# ACDS_VERSION: {acds}
# Public part of library {name}, included by the makefiles that use it.
{var} := $(patsubst %/,%,$(dir $(lastword $(MAKEFILE_LIST))))
{incs}ALT_LIBRARY_DIRS += $({var})
ALT_LIBRARY_NAMES += {name}
'''


def mk_esc(v):
	return v.replace('$', '$$').replace('#', '\\#')


def mk_unesc(v):
	return v.replace('\\#', '#').replace('$$', '$')


class Makefile:
	"""An application or library makefile: build configurations of variables, sources, rules."""

	def __init__(self, kind, path):
		self.kind, self.path, self.active, self.configs, self.tail = kind, path, 'default', {}, None
		self.sources = {v: [] for v, _ in SRC_VARS}

	@staticmethod
	def load(kind, d):
		path = os.path.join(d, 'Makefile')
		if not os.path.isfile(path):
			raise Fail('no Makefile in %s' % d)
		head, sep, tail = open(path).read().partition('#END MANAGED\n')
		t = re.search(r'^# TYPE: (\w+)', head, re.M)
		if not sep or not t or t.group(1) != kind + '_MAKEFILE':
			raise Fail('%s is not a %s makefile written by the generator' % (path, kind.lower()))
		m, section = Makefile(kind, path), None
		m.tail = tail
		for line in head.splitlines():
			if line.startswith('#START BUILD_CONFIG '):
				section = m.configs.setdefault(line.split()[2], {})
			elif line.startswith('#START SOURCES'):
				section = m.sources
			elif line.startswith('#END'):
				section = None
			elif line.startswith('ACTIVE_BUILD_CONFIG :='):
				m.active = line.split(':=', 1)[1].strip()
			elif section is not None:
				v = re.match(r'(\w+)\s*(:=|\+=)\s*(.*)$', line)
				if v:
					val = mk_unesc(v.group(3).strip())
					section[v.group(1)] = (section.get(v.group(1), []) if v.group(2) == '+=' else []) + ([val] if val else [])
		return m

	def save(self):
		out = ['# TYPE: %s_MAKEFILE' % self.kind, '# ACDS_VERSION: ' + ACDS,
			'# Written by the nios2-%s-generate-makefile stand-in. The part up to "#END MANAGED" is kept by' % self.kind.lower(),
			'# nios2-%s-update-makefile; the rules after it are not touched.' % self.kind.lower(),
			'ACTIVE_BUILD_CONFIG := ' + self.active, 'BUILD_CONFIG ?= $(ACTIVE_BUILD_CONFIG)']
		for name, vs in self.configs.items():
			out += ['#START BUILD_CONFIG ' + name, 'ifeq ($(BUILD_CONFIG),%s)' % name] + self.lines(vs) + ['endif', '#END BUILD_CONFIG']
		out += ['#START SOURCES'] + self.lines(self.sources) + ['#END SOURCES', '#END MANAGED']
		write(self.path, '\n'.join(out) + '\n' + (self.tail or (APP_RULES if self.kind == 'APP' else LIB_RULES)))
		if self.kind == 'LIB':
			vs = self.configs[self.active]
			name, d = vs['LIB_NAME'][0] if vs['LIB_NAME'] else '', os.path.dirname(self.path)
			var = 'ALT_LIB_DIR_' + re.sub(r'\W', '_', name)
			incs = ''.join('ALT_INCLUDE_DIRS += %s\n' % (i if os.path.isabs(i) else '$(%s)/%s' % (var, i))
				for i in vs.get('ALT_INCLUDE_DIRS', []))
			write(os.path.join(d, 'public.mk'), LIB_PUBLIC.format(acds=ACDS, name=name, var=var, incs=incs))

	@staticmethod
	def lines(vs):
		out = []
		for k, vals in vs.items():
			if k in LIST_VARS or len(vals) > 1:
				out += [k + ' :='] + ['%s += %s' % (k, mk_esc(v)) for v in vals]
			else:
				out.append(('%s := %s' % (k, mk_esc(vals[0]) if vals else '')).rstrip())
		return out

	def src_add(self, path, d):
		for var, exts in SRC_VARS:
			if path.endswith(exts) and path not in self.sources[var]:
				self.sources[var].append(path)

	def src_remove(self, test):
		for var, _ in SRC_VARS:
			self.sources[var] = [s for s in self.sources[var] if not test(s)]

	def all_sources(self):
		return [s for v, _ in SRC_VARS for s in self.sources[v]]


def scan_sources(d, sub, recursive):
	found = []
	for root, dirs, files in os.walk(os.path.join(d, sub)):
		dirs[:] = sorted(x for x in dirs if not x.startswith('.') and x != 'obj') if recursive else []
		found += [os.path.normpath(os.path.join(rel(root, d), f)) for f in sorted(files)]
	return found


UPDATE_SPEC = {'--app-dir': 1, '--lib-dir': 1, '--build-config': 1, '--get-all': 0, '--show-names': 0,
	'--set-active-build-config': 1, '--get-active-build-config': 0, '--list-build-config': 0, '--add-build-config': 2,
	'--remove-build-config': 1, '--set': 2, '--add-src-files': '+', '--remove-src-files': '+', '--add-src-dir': 1,
	'--add-src-rdir': 1, '--remove-src-dir': 1, '--remove-src-rdir': 1, '--list-src-files': 0, '--no-src': 0,
	'--set-bsp-dir': 1, '--set-defined-symbols': 1, '--set-undefined-symbols': 1, '--set-optimization': 1,
	'--set-debug-level': 1, '--set-warnings': 1, '--set-user-flags': 1, '--set-asflags': 1, '--add-lib': 1,
	'--remove-lib': 1, '--add-inc-dir': 1, '--remove-inc-dir': 1}
APP_SPEC = dict(UPDATE_SPEC, **{'--set-elf-name': 1, '--get-elf-name': 0, '--add-lib-dir': 1, '--remove-lib-dir': 1,
	'--add-lib-name': 1, '--remove-lib-name': 1})
LIB_SPEC = dict(UPDATE_SPEC, **{'--set-lib-name': 1, '--add-public-inc-dir': 1, '--remove-public-inc-dir': 1})


def var_of(kind, opt):
	"""The variable an option --set-X / --add-X / --remove-X works on."""
	p = kind
	key = re.sub(r'^--(set|add|remove)-', '', opt)
	return {'elf-name': 'ELF', 'lib-name': 'LIB_NAME', 'bsp-dir': 'BSP_ROOT_DIR', 'defined-symbols': p + '_CFLAGS_DEFINED_SYMBOLS',
		'undefined-symbols': p + '_CFLAGS_UNDEFINED_SYMBOLS', 'optimization': p + '_CFLAGS_OPTIMIZATION',
		'debug-level': p + '_CFLAGS_DEBUG_LEVEL', 'warnings': p + '_CFLAGS_WARNINGS', 'user-flags': p + '_CFLAGS_USER_FLAGS',
		'asflags': p + '_ASFLAGS_USER', 'lib': 'ALT_LIBRARY_ROOT_DIR', 'inc-dir': p + '_INCLUDE_DIRS',
		'lib-dir': 'APP_LIBRARY_DIRS', 'lib-name': 'APP_LIBRARY_NAMES', 'public-inc-dir': 'ALT_INCLUDE_DIRS'}.get(key)


def apply_update(m, opts, d):
	"""Applies the changing options in their order; returns True when something changed."""
	cfg = first(opts, '--build-config', m.active)
	if cfg not in m.configs:
		raise Fail('no build configuration %s (have: %s)' % (cfg, ' '.join(m.configs)))
	changed = False
	for o, v in opts:
		vs = m.configs.get(cfg)
		if o == '--set-active-build-config' or o == '--remove-build-config':
			if v[0] not in m.configs:
				raise Fail('no build configuration ' + v[0])
			if o == '--set-active-build-config':
				m.active = v[0]
			elif len(m.configs) == 1:
				raise Fail('cannot remove the only build configuration ' + v[0])
			else:
				del m.configs[v[0]]
				m.active = m.active if m.active in m.configs else next(iter(m.configs))
		elif o == '--add-build-config':
			if v[0] in m.configs or v[1] not in m.configs or not re.match(r'^\w+$', v[0]):
				raise Fail('cannot add build configuration %s from %s' % tuple(v))
			m.configs[v[0]] = {k: list(x) for k, x in m.configs[v[1]].items()}
		elif o == '--set':
			vs[v[0]] = [v[1]] if v[1] or v[0] not in LIST_VARS else []
		elif o.startswith(('--set-', '--add-', '--remove-')) and var_of(m.kind, o) and 'src' not in o and 'build-config' not in o:
			var = var_of(m.kind, o)
			if o.startswith('--set-'):
				vs[var] = [v[0]]
			elif o.startswith('--add-') and v[0] and v[0] not in vs.setdefault(var, []):
				vs[var].append(v[0])
			elif o.startswith('--remove-'):
				vs[var] = [x for x in vs.get(var, []) if x != v[0]]
		elif o == '--add-src-files':
			for f in v:
				m.src_add(f, d)
		elif o == '--remove-src-files':
			gone = {os.path.normpath(os.path.join(d, f)) for f in v}
			m.src_remove(lambda s: os.path.normpath(os.path.join(d, s)) in gone)
		elif o in ('--add-src-dir', '--add-src-rdir'):
			for f in scan_sources(d, v[0], o.endswith('rdir')):
				m.src_add(f, d)
		elif o in ('--remove-src-dir', '--remove-src-rdir'):
			top = os.path.normpath(os.path.join(d, v[0]))
			m.src_remove(lambda s: os.path.dirname(os.path.normpath(os.path.join(d, s))) == top if o.endswith('-dir')
				else os.path.normpath(os.path.join(d, s)).startswith(top + os.sep))
		else:
			continue
		changed = True
	return changed, cfg


def update_makefile(kind, argv):
	opts, pos = parse(argv, APP_SPEC if kind == 'APP' else LIB_SPEC)
	d = first(opts, '--app-dir' if kind == 'APP' else '--lib-dir')
	if d is None or pos:
		raise Fail('usage: nios2-%s-update-makefile --%s-dir <dir> [options]' % (kind.lower(), kind.lower()))
	m = Makefile.load(kind, d)
	changed, cfg = apply_update(m, opts, d)
	if changed:
		m.save()
	out, names = {}, has(opts, '--show-names')
	if has(opts, '--list-build-config') or has(opts, '--get-all'):
		out['BUILD_CONFIGS'] = list(m.configs)
	if has(opts, '--get-active-build-config') or has(opts, '--get-all'):
		out['ACTIVE_BUILD_CONFIG'] = [m.active]
	if has(opts, '--get-elf-name'):
		out['ELF'] = m.configs[cfg].get('ELF', [''])
	if has(opts, '--get-all'):
		out.update(m.configs[first(opts, '--build-config', m.active)])
	for k, vals in out.items():
		for v in vals or ['']:
			print(k + ' ' + v if names else v)
	if has(opts, '--list-src-files'):
		for s in m.all_sources():
			print(s)


def generate_makefile(kind, argv):
	spec = dict(APP_SPEC if kind == 'APP' else LIB_SPEC, **{'--elf-name': 1, '--lib-name': 1, '--bsp-dir': 1,
		'--src-files': '+', '--src-dir': 1, '--src-rdir': 1, '--inc-dir': 1, '--public-inc-dir': 1})
	opts, pos = parse(argv, spec)
	d = first(opts, '--app-dir' if kind == 'APP' else '--lib-dir')
	bsp = first(opts, '--bsp-dir', '')
	if d is None or pos or (kind == 'APP' and not (first(opts, '--elf-name') and bsp)) or (kind == 'LIB' and not first(opts, '--lib-name')):
		raise Fail('usage: nios2-app-generate-makefile --app-dir <dir> --bsp-dir <dir> --elf-name <name>.elf [--src-files <f>...|--no-src]'
			if kind == 'APP' else 'usage: nios2-lib-generate-makefile --lib-dir <dir> --lib-name <name> [--bsp-dir <dir>] [--src-files <f>...|--no-src]')
	os.makedirs(d, exist_ok=True)
	bsp_abs = bsp if os.path.isabs(bsp) else os.path.join(d, bsp)
	if bsp and not os.path.isfile(os.path.join(bsp_abs, 'Makefile')):
		raise Fail('no BSP makefile in %s' % bsp)
	m = Makefile(kind, os.path.join(d, 'Makefile'))
	flags = {'_CFLAGS_DEFINED_SYMBOLS': [], '_CFLAGS_UNDEFINED_SYMBOLS': [], '_CFLAGS_OPTIMIZATION': ['-O0'],
		'_CFLAGS_DEBUG_LEVEL': ['-g'], '_CFLAGS_WARNINGS': ['-Wall'], '_CFLAGS_USER_FLAGS': [], '_ASFLAGS_USER': []}
	vs = {k: [] for k in ('ALT_LIBRARY_ROOT_DIR', 'ALT_INCLUDE_DIRS', 'LIB_INCLUDE_DIRS')} if kind == 'LIB' else {}
	if kind == 'APP':
		qdir = os.path.dirname(sopc_path(read_settings(bsp_settings_file(bsp_abs))))
		vs = {'ELF': [first(opts, '--elf-name')], 'BSP_ROOT_DIR': [bsp], 'QUARTUS_PROJECT_DIR': [rel(qdir, d)],
			'CREATE_OBJDUMP': ['1'], 'APP_LDFLAGS_USER': [], 'ALT_LIBRARY_ROOT_DIR': [], 'APP_INCLUDE_DIRS': [],
			'APP_LIBRARY_DIRS': [], 'APP_LIBRARY_NAMES': []}
	else:
		vs.update({'LIB_NAME': [first(opts, '--lib-name')], 'BSP_ROOT_DIR': [bsp] if bsp else []})
	vs.update({kind + k: v for k, v in flags.items()})
	m.configs['default'] = vs
	for o, v in opts:
		if o in ('--inc-dir', '--public-inc-dir'):
			vs.setdefault(var_of(kind, '--add' + o[1:]), []).append(v[0])
	if not any(has(opts, o) for o in ('--no-src', '--src-files', '--src-dir', '--src-rdir')):
		opts.append(('--add-src-dir', ['.']))
	opts = [('--add' + o[1:] if o.startswith('--src-') else o, v) for o, v in opts]
	apply_update(m, [(o, v) for o, v in opts if o not in ('--elf-name', '--lib-name', '--bsp-dir')], d)
	m.save()
	print('Created %s makefile %s (%d source files)' % (kind.lower(), m.path, len(m.all_sources())))

# ---------------------------------------------------------------- software examples

CREATE_THIS_BSP = '''#!/bin/sh
# Written by the nios2-swexample-create stand-in: creates the BSP of software example {tpl}
# with nios2-bsp. Options: --cpu-name <cpu> (or --cpu-name=<cpu>), --no-make.
cd "$(dirname "$0")" || exit 1
cpu= ; build=1
while [ $# -gt 0 ]; do
	case $1 in --cpu-name=*) cpu=${{1#*=}} ;; --cpu-name) shift; cpu=$1 ;; --no-make) build= ;; esac
	shift
done
if [ -n "$cpu" ]; then set -- --cpu-name "$cpu"; fi
nios2-bsp {bsp_type} . {sopc} "$@" {bsp_args} || exit 1
[ -z "$build" ] || make
'''

CREATE_THIS_APP = '''#!/bin/sh
# Written by the nios2-swexample-create stand-in: creates the makefile of software example {tpl}
# with nios2-app-generate-makefile. Option: --no-make.
cd "$(dirname "$0")" || exit 1
build=1
for a in "$@"; do [ "$a" != --no-make ] || build= ; done
nios2-app-generate-makefile --app-dir . --bsp-dir {bsp} --elf-name {elf} --src-files {srcs} || exit 1
[ -z "$build" ] || make
'''


def templates():
	"""Reads the templates: a folder each, with template.txt (`key: value` lines, then the
	description) and the source files to copy."""
	res = []
	for name in sorted(os.listdir(TEMPLATES)) if os.path.isdir(TEMPLATES) else []:
		f = os.path.join(TEMPLATES, name, 'template.txt')
		if not os.path.isfile(f):
			continue
		t, lines = {'name': name, 'dir': os.path.dirname(f)}, open(f).read().splitlines()
		while lines and re.match(r'^(display_name|requires|bsp_type|bsp_args):', lines[0]):
			k, v = lines.pop(0).split(':', 1)
			t[k] = v.strip()
		t['description'] = lines
		res.append(t)
	return res


def fits(t, sopc):
	return not t.get('requires') or any(t['requires'] in k for _, k in sopc['modules'])


def swexample_create(argv):
	opts, pos = parse(argv, {'--describeAll': 0, '--describeX': 1, '--list': 0, '--cpu-name': 1, '--sopc-file': 1,
		'--type': 1, '--elf-name': 1, '--app-dir': 1, '--bsp-dir': 1, '--no-bsp': 0})
	sopcfile = first(opts, '--sopc-file')
	sopc = read_sopc(sopcfile) if sopcfile else None
	if sopc and first(opts, '--cpu-name') is not None:
		pick_cpu(sopc, first(opts, '--cpu-name'))
	tpls = [t for t in templates() if not sopc or fits(t, sopc)]
	if has(opts, '--list'):
		for t in tpls:
			print(t['name'])
		return
	if has(opts, '--describeAll') or has(opts, '--describeX'):
		for t in tpls:
			if first(opts, '--describeX') in (None, t['name']):
				print('<nios2-swexample name="%s" display_name="%s">' % (t['name'], t.get('display_name', t['name'])))
				print('\n'.join(t['description']))
				print('</nios2-swexample>')
		return
	t = [x for x in tpls if x['name'] == first(opts, '--type')]
	app, bsp, elf = first(opts, '--app-dir'), first(opts, '--bsp-dir'), first(opts, '--elf-name')
	if not (sopc and t and app and bsp and elf):
		raise Fail('usage: nios2-swexample-create --sopc-file=<sopcinfo> --type=<template> --elf-name=<name>.elf '
			'--app-dir=<dir> --bsp-dir=<dir> [--no-bsp]; templates for this system: ' + ', '.join(x['name'] for x in tpls))
	t = t[0]
	os.makedirs(app, exist_ok=True)
	srcs = []
	for f in sorted(os.listdir(t['dir'])):
		if f != 'template.txt':
			shutil.copy(os.path.join(t['dir'], f), os.path.join(app, f))
			srcs += [f] if f.endswith(('.c', '.cpp', '.S')) else []
	if has(opts, '--no-bsp'):
		if not os.path.isfile(os.path.join(bsp, 'Makefile')):
			raise Fail('no BSP makefile in %s' % bsp)
	else:
		write(os.path.join(bsp, 'create-this-bsp'), CREATE_THIS_BSP.format(tpl=t['name'], bsp_type=t.get('bsp_type', 'hal'),
			sopc=rel(sopcfile, bsp), bsp_args=t.get('bsp_args', '')), 0o755)
	write(os.path.join(app, 'create-this-app'), CREATE_THIS_APP.format(tpl=t['name'], bsp=rel(bsp, app), elf=elf,
		srcs=' '.join(srcs)), 0o755)
	print('Created software example %s in %s' % (t['name'], app))

# ---------------------------------------------------------------- nios2-download (this host is the target)


def alive(pid):
	try:
		os.kill(pid, 0)
		return True
	except (OSError, TypeError):
		return False


def stop_target(st):
	"""Ends the program or GDB server started for this cable, if it still runs."""
	pid = st.pop('pid', None)
	if pid and alive(pid):
		try:
			os.killpg(pid, signal.SIGTERM)
		except OSError:
			os.kill(pid, signal.SIGTERM)
		return True
	return False


def check_elf(path):
	if not os.path.isfile(path):
		raise Fail('ELF file not found: %s' % path, 4)
	with open(path, 'rb') as f:
		if f.read(4) != b'\x7fELF':
			raise Fail('%s is not an ELF file' % path, 4)


def run_program(prefix, elf, gmon):
	"""Runs the ELF (in its own folder, output to <prefix>.out), then moves gmon.out to gmon."""
	rundir = prefix + '.run'
	os.makedirs(rundir, exist_ok=True)
	if os.path.exists(os.path.join(rundir, 'gmon.out')):
		os.remove(os.path.join(rundir, 'gmon.out'))
	# standard input is the FIFO <prefix>.in, which the system-console stand-in feeds (JTAG UART)
	if not os.path.exists(prefix + '.in'):
		os.mkfifo(prefix + '.in')
	stdin = os.open(prefix + '.in', os.O_RDWR)
	with open(prefix + '.out', 'ab') as out:
		try:
			rc = subprocess.call((['stdbuf', '-o0'] if shutil.which('stdbuf') else []) + [elf], cwd=rundir,
				stdout=out, stderr=subprocess.STDOUT, stdin=stdin)
		except OSError as e:
			out.write(('cannot run %s on this host: %s\n' % (elf, e)).encode())
			rc = 126
	os.close(stdin)
	if gmon and os.path.exists(os.path.join(rundir, 'gmon.out')):
		shutil.move(os.path.join(rundir, 'gmon.out'), gmon)
	write(prefix + '.done', '%d\n' % rc)


def gdb_server(st, prefix, port, gmon):
	"""Serves the downloaded ELF with gdbserver on 127.0.0.1 and prints the port banner."""
	rundir = prefix + '.run'
	os.makedirs(rundir, exist_ok=True)
	try:
		p = subprocess.Popen(['gdbserver', '127.0.0.1:%s' % ('0' if port == 'auto' else port), st['elf']], cwd=rundir,
			stdout=subprocess.PIPE, stderr=subprocess.STDOUT, stdin=subprocess.DEVNULL)
	except OSError as e:
		raise Fail('cannot start gdbserver: %s' % e, 4)
	signal.signal(signal.SIGTERM, lambda *a: p.terminate())
	for line in iter(p.stdout.readline, b''):
		text = line.decode(errors='replace')
		m = re.match(r'Listening on port (\d+)', text)
		print('Listening on port %s for connection from GDB: ' % m.group(1) if m else text.rstrip('\n'), flush=True)
	rc = p.wait()
	if gmon and os.path.exists(os.path.join(rundir, 'gmon.out')):
		shutil.move(os.path.join(rundir, 'gmon.out'), gmon)
	return rc


def nios2_download(argv):
	opts, pos = parse(argv, {'--cable': 1, '--device': 1, '--instance': 1, '--go': 0, '--stop': 0, '--tcpport': 1,
		'--accept-bad-sysid': 0, '--sidp': 1, '--id': 1, '--timestamp': 1, '--write-gmon': 1, '--reset-target': 0})
	if len(pos) > 1:
		raise Fail('give one ELF file at most', 4)
	cable, device, inst = first(opts, '--cable', ''), first(opts, '--device', '1'), first(opts, '--instance', '0')
	prefix = os.path.join(state_dir(), 'target-' + re.sub(r'[^\w.-]', '_', '%s-%s-%s' % (cable, device, inst)))
	st = json.load(open(prefix + '.json')) if os.path.isfile(prefix + '.json') else {}
	save = lambda: write(prefix + '.json', json.dumps(st))
	print('Using cable "%s", device %s, instance %s' % (cable or 'auto', device, inst))
	gmon = first(opts, '--write-gmon')
	if has(opts, '--stop'):
		print('Processor stopped' if stop_target(st) else 'Processor was not running')
		save()
		return
	if pos:
		check_elf(pos[0])
		stop_target(st)
		st['elf'] = os.path.abspath(pos[0])
		print('Downloaded %s (%d bytes)' % (pos[0], os.path.getsize(pos[0])))
	if has(opts, '--reset-target'):
		stop_target(st)
		print('Target reset')
	save()
	if not (has(opts, '--go') or first(opts, '--tcpport')):
		return
	if not st.get('elf') or not os.path.isfile(st['elf']):
		raise Fail('no program downloaded to this processor', 4)
	stop_target(st)
	if first(opts, '--tcpport'):
		st['pid'] = os.getpid()
		save()
		sys.exit(gdb_server(st, prefix, first(opts, '--tcpport'), gmon))
	for f in (prefix + '.out', prefix + '.done'):
		if os.path.exists(f):
			os.remove(f)
	p = subprocess.Popen([sys.executable, os.path.abspath(__file__), '_run', prefix, st['elf'], gmon or ''],
		start_new_session=True, stdin=subprocess.DEVNULL, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
	st['pid'] = p.pid
	save()
	print('Starting processor at the ELF entry point')
	end = time.time() + float(os.environ.get('NIOS2_STUB_GO_WAIT', '5'))
	while time.time() < end and not os.path.exists(prefix + '.done'):
		time.sleep(0.1)
	if os.path.exists(prefix + '.out'):
		sys.stdout.write(open(prefix + '.out', errors='replace').read())
	if os.path.exists(prefix + '.done'):
		print('Program ended with code %s' % open(prefix + '.done').read().strip())

# ---------------------------------------------------------------- GUI programs and simulator


def gui(tool, argv):
	"""Plain stand-in for a GUI program: the call is logged; named files must exist."""
	if tool == 'nios2-bsp-editor':
		opts, pos = parse(argv, {'--settings': 1})
		files = [first(opts, '--settings')] + pos
	elif tool == 'system-console':
		opts, pos = parse(argv, {'--project_dir': 1, '--script': 1})
		files = [first(opts, '--project_dir'), first(opts, '--script')]
	else:
		files = [a for a in argv if not a.startswith('-')] if tool == 'nios2-flash-programmer-gui' else []
	for f in files:
		if f and not os.path.exists(f):
			raise Fail('no such file or folder: ' + f)
	if tool == 'run_modelsim.pl':
		parts = (' '.join(argv).strip().split(',') + ['', ''])[:3]
		vsim = os.path.join(parts[0], 'vsim')
		if not os.access(vsim, os.X_OK):
			raise Fail('no vsim in %s' % parts[0])
		sys.exit(subprocess.call([vsim, '-gui', '-do', 'run -all', parts[2]], cwd=parts[1] or None))
	print('%s stand-in: started with %s' % (tool, ' '.join(argv) or 'no arguments'))
	if tool == 'quartus_pgmw':
		# configures the board with the design of its folder, the newest .sopcinfo: the system-console stand-in reads it
		sopc = sorted((f for f in os.listdir('.') if f.endswith('.sopcinfo')), key=os.path.getmtime)[-1:]
		if sopc:
			write(os.path.join(state_dir(), 'board.sopcinfo'), os.path.abspath(sopc[0]) + '\n')
			print('Configured the board with %s' % os.path.abspath(sopc[0]))


TOOLS_TABLE = {
	'nios2-bsp': nios2_bsp, 'nios2-bsp-create-settings': bsp_create_settings, 'nios2-bsp-console': bsp_console,
	'nios2-bsp-query-settings': bsp_query_settings, 'nios2-bsp-update-settings': bsp_update_settings,
	'nios2-bsp-generate-files': bsp_generate_files, 'nios2-swexample-create': swexample_create,
	'nios2-app-generate-makefile': lambda a: generate_makefile('APP', a),
	'nios2-lib-generate-makefile': lambda a: generate_makefile('LIB', a),
	'nios2-app-update-makefile': lambda a: update_makefile('APP', a),
	'nios2-lib-update-makefile': lambda a: update_makefile('LIB', a), 'nios2-download': nios2_download}


def main():
	tool, argv = sys.argv[1], sys.argv[2:]
	if tool == '_run':
		return run_program(*argv)
	argv = norm_args(argv)
	with open(os.path.join(state_dir(), 'calls.log'), 'a') as log:
		log.write('%s\t%s\t%s\t%s\n' % (time.strftime('%H:%M:%S'), tool, os.getcwd(), json.dumps(argv)))
	try:
		TOOLS_TABLE.get(tool, lambda a: gui(tool, a))(argv)
	except Fail as e:
		sys.stdout.flush()
		sys.stderr.write('%s: ERROR: %s\n' % (tool, e))
		sys.exit(e.rc)


if __name__ == '__main__':
	main()
