#!/bin/bash
# The start: the app's launcher CustomizedListView under Robolectric (src/test/java/net/weldabex/
# StartTest.java), which starts the stand-in server stubs/server/ChatServer.java (HTTPS on
# 127.0.0.1:443, output in target/server.log) unless one answers there, prints the texts of the
# screen it lands on and writes target/start-screen.png; then the same after activation.
cd "$(dirname "$0")/.." || exit 1
timeout 900 mvn -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false
status=$?
echo "--- the server's last lines (target/server.log) ---"
tail -n 20 target/server.log 2>/dev/null
exit $status
