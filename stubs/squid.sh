#!/usr/bin/env bash
# Runs Debian's squid in the foreground as the proxy of the tests and the example (stubs/squid.conf),
# in a fresh /tmp/sukl-squid that squid's own user can write: Basic user "proxyuser" with password
# "proxypass", any NTLM login.
set -eu
dir=/tmp/sukl-squid
rm -rf $dir && mkdir -m 777 $dir
cp "$(dirname "$0")"/squid.conf "$(dirname "$0")"/ntlm_auth.pl $dir
echo "proxyuser:$(openssl passwd -apr1 proxypass)" > $dir/passwd
exec squid -N -f $dir/squid.conf
