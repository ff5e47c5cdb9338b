#!/bin/sh
# Starts the server stand-in: bash stubs/server/run.sh [port] [data folder]
cd "$(dirname "$0")/../.." || exit 1
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
javac -cp "$GSON" -d target/server stubs/server/src/server/*.java && exec java -cp "target/server:$GSON" server.StubServer "$@"
