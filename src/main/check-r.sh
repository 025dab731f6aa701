#!/bin/bash
# Usage: check-r.sh <aapt-generated R.java> <src R.java>
# Fails, listing the differences, when a (class, name) of the aapt-generated R.java is missing
# from the hand-kept R.java or has another value there. Styleables are not compared.
set -e
[ $# -eq 2 ] && [ -f "$1" ] && [ -f "$2" ] || { echo "usage: $0 <aapt-generated R.java> <src R.java>" >&2; exit 2; }
awk '
function num(v,   i, n, h) {
	if (v !~ /^0[xX]/) return v + 0
	n = 0; h = "0123456789abcdef"; v = tolower(substr(v, 3))
	for (i = 1; i <= length(v); i++) n = n * 16 + index(h, substr(v, i, 1)) - 1
	return n
}
/static final class / { cls = $0; sub(/.*class /, "", cls); sub(/[ {].*/, "", cls); next }
cls != "styleable" && /static final int [A-Za-z_0-9]+ *=/ {
	line = $0; sub(/.*static final int /, "", line); gsub(/[ ;]/, "", line)
	split(line, kv, "="); key = cls "." kv[1]
	if (FILENAME == ARGV[1]) gen[key] = num(kv[2]); else src[key] = num(kv[2])
}
END {
	bad = 0
	for (k in gen) {
		if (!(k in src)) { printf "missing in src R.java: %s = 0x%08x\n", k, gen[k]; bad++ }
		else if (src[k] != gen[k]) { printf "differs: %s aapt 0x%08x, src R.java 0x%08x\n", k, gen[k], src[k]; bad++ }
	}
	if (bad) { printf "%d resource id(s) differ from R.java\n", bad; exit 1 }
}' "$1" "$2"
