#!/usr/bin/perl
# Stand-in NTLM helper for squid (stubs/squid.conf), since no Windows domain can be had here: it
# accepts every login. Squid's helper protocol, one line each way: "YR <type 1>" gets
# "TT <type 2>", and "KK <type 3>" gets "AF DOMAIN\user" as the type 3 message names them.
use strict;
use Encode;
use MIME::Base64;

$| = 1;
while (<STDIN>) {
    my ($request, $blob) = split ' ';
    if ($request eq 'YR') {
        my $challenge = pack 'C8', map { rand 256 } 1 .. 8;
        # Empty target name and target info at offset 48; flags: unicode and NTLM.
        print 'TT ', encode_base64(pack('a8 V v v V V a8 a8 v v V', "NTLMSSP\0", 2, 0, 0, 48, 0x201, $challenge, "\0" x 8, 0, 0, 48), ''), "\n";
    } elsif ($request eq 'KK') {
        my $message = decode_base64($blob);
        my $unicode = unpack('V', substr($message, 60, 4)) & 1;
        my ($domain, $user) = map {
            my ($length, $max, $offset) = unpack 'v v V', substr($message, $_, 8);
            my $name = substr($message, $offset, $length);
            $unicode ? encode('UTF-8', decode('UTF-16LE', $name)) : $name;
        } 28, 36;
        print "AF $domain\\$user\n";
    } else {
        print "BH unknown request\n";
    }
}
