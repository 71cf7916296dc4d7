#!/bin/sh
# Makes the stand-in server's self-signed certificate (stubs/standin/server/StandInServer) for
# the hosts the app's code names, in the PKCS12 file given (default target/standin/standin.p12),
# unless it is there. The same file is the trust store of the JVM that runs the app. HOSTS of
# StandInServer.java lists the names.
KS=${1:-target/standin/standin.p12}
[ -f "$KS" ] && exit 0
mkdir -p "$(dirname "$KS")"
SAN=$(sed -n '/static final String\[\] HOSTS/,/};/p' "$(dirname "$0")/server/StandInServer.java" | grep -o '"[a-z0-9.-]*"' | tr -d '"' | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$SAN" -storetype PKCS12 -keystore "$KS" -storepass standin -keypass standin >/dev/null 2>&1
