#!/bin/bash
# Starts the Eclipse 4.26 IDE workbench with the SBT GUI bundles and the stand-ins of stubs/, on $DISPLAY when it is
# set, else under Xvfb. Builds what is missing first. Env: WORKSPACE=dir keeps a workspace (default: a fresh one),
# CONSOLE=port (OSGi console on 127.0.0.1, default 5555), DISP=n (Xvfb display number).
set -e
cd "$(dirname "$0")"; R=$PWD/run P=$PWD/run/plugins
ls 00*/target/*.jar stubs/*/target/*.jar >/dev/null 2>&1 || mvn -q -B install -DskipTests
[ -d "$P" ] || (cd workbench && mvn -q -B package)

# 1. A few jars from Central are not (usable) OSGi bundles: merge the missing headers into their manifests, once.
patch() { # jar 'Header: value'...
	local j=$P/$1; shift
	unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^X-Patched: wb' && return
	printf '%s\n' "$@" "X-Patched: wb" > "$R/.mf"; jar ufm "$j" "$R/.mf" 2>/dev/null; rm "$R/.mf"
}
exports() { # jar version -> all its packages as an Export-Package value, folded into manifest continuation lines
	unzip -Z1 "$P/$1" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | sed "s/\$/;version=$2/" | paste -sd, | fold -w 70 | sed '2,$s/^/ /'
}
for b in css util i18n constants; do  # e4.ui.css.core does Require-Bundle: org.apache.batik.css
	patch batik-$b-1.16.jar "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: org.apache.batik.$b" "Bundle-Version: 1.16.0" \
		"DynamicImport-Package: *" "Export-Package: $(exports batik-$b-1.16.jar 1.16.0)"
done
for b in core analyzers-common analyzers-smartcn; do  # help.base does Require-Bundle: org.apache.lucene.$b
	patch lucene-$b-8.4.1.jar "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: org.apache.lucene.$b" "Bundle-Version: 8.4.1" \
		"DynamicImport-Package: *" "Export-Package: $(exports lucene-$b-8.4.1.jar 8.4.1)"
done
patch javax.inject-1.jar "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: javax.inject" "Bundle-Version: 1.0.0" \
	"Export-Package: javax.inject;version=1.0.0"
patch jakarta.annotation-api-1.3.5.jar "Bundle-SymbolicName: javax.annotation"
patch commons-jxpath-1.3.jar "Import-Package: javax.servlet;javax.servlet.http;javax.servlet.jsp;org.apache.commons.beanutils;org.jdom;org.jdom.input;resolution:=optional,javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,org.w3c.dom"
patch jacl-1.4.1.jar "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: jacl" "Bundle-Version: 1.4.1" \
	"Export-Package: $(exports jacl-1.4.1.jar 1.4.1)"

# 2. This project's bundles and stand-in bundles, as built.
rm -f "$P"/com.torrazo.* "$P"/org.eclipse.cdt-[0-9]*
for j in 00*/target/com.torrazo.*.jar stubs/*/target/*.jar; do
	case $j in *-sources.jar) ;; *) cp "$j" "$P/" ;; esac
done

# 3. configuration/config.ini: every jar but the framework and the launcher, with Eclipse's usual start levels.
bundles() {
	for j in "$P"/*.jar; do j=${j##*/}
		case $j in
			org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;;
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start ;;
			org.eclipse.core.runtime-*|org.eclipse.equinox.console-*|org.apache.felix.gogo.runtime-*) s=@start ;;
			*) s= ;;
		esac
		echo "  reference:file:$j$s"
	done | sed '$!s/$/,\\/'
}
rm -rf "$R/configuration"; mkdir -p "$R/configuration/.settings" "$R/home"
cat > "$R/configuration/config.ini" <<EOF
osgi.framework=file:$(ls "$P"/org.eclipse.osgi-[0-9]*.jar)
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.bundles=\\
$(bundles)
EOF
echo "processedSchemes=eclipse+command" > "$R/configuration/.settings/org.eclipse.urischeme.prefs"

# 4. The tool stand-ins on PATH, QUARTUS_ROOTDIR and SOPC_KIT_NIOS2 pointing into stubs/tools.
[ -f stubs/tools/env.sh ] && . stubs/tools/env.sh
WS=${WORKSPACE:-$R/workspace}; [ -n "$WORKSPACE" ] || rm -rf "$WS"
export HOME=$R/home
cmd=(java --add-exports java.desktop/sun.awt=ALL-UNNAMED -Duser.home="$HOME" -jar "$(ls "$P"/org.eclipse.equinox.launcher-*.jar)"
	-configuration "$R/configuration" -clean -data "$WS" -consoleLog -console "127.0.0.1:${CONSOLE:-5555}" "$@")
if [ -z "$DISPLAY" ]; then
	d=${DISP:-42}; [ -n "$DISP" ] || while [ -e /tmp/.X$d-lock ]; do d=$((d+1)); done
	echo "Xvfb on DISPLAY=:$d XAUTHORITY=$R/.Xauthority" >&2
	exec xvfb-run -e "$R/xvfb.log" -n "$d" -f "$R/.Xauthority" -s "-screen 0 1280x900x24" "${cmd[@]}"
else
	exec "${cmd[@]}"
fi
