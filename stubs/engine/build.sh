#!/bin/bash
# Builds the game-engine stand-in (stubs/engine/engine.c) into $1/libengine.so.
set -e
out="$1"; mkdir -p "$out"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
inc="$jh/include"
gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o "$out/libengine.so" "$(dirname "$0")/engine.c"
