#!/usr/bin/env bash
# Stand-in for Amazon S3: fetches S3Proxy through Maven, starts it with s3proxy.properties beside
# this script (in-memory store, lost when it stops) and creates the bucket named on the command
# line. Usage: stubs/start-s3proxy.sh BUCKET   (Ctrl-C stops it)
set -e
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" s3proxy.properties; }
endpoint=$(prop s3proxy.endpoint)
mvn -q dependency:copy -Dartifact=org.gaul:s3proxy:4.1.0:jar:jar-with-dependencies -DoutputDirectory=target
java -jar target/s3proxy-4.1.0-jar-with-dependencies.jar --properties s3proxy.properties &
trap 'kill $!' EXIT
until curl -s -o /dev/null "$endpoint"; do sleep 1; done
curl -sf -X PUT -H "x-amz-content-sha256: $(printf "" | sha256sum | cut -d" " -f1)" --aws-sigv4 "aws:amz:us-east-1:s3" --user "$(prop s3proxy.identity):$(prop s3proxy.credential)" "$endpoint/$1"
echo "S3Proxy serves bucket $1 at $endpoint"
wait
