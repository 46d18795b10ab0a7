#!/bin/sh
# The program's start on Linux: builds it and runs it as `mvn javafx:run` does (the same module path
# and main module, the arguments passed through), then runs it again each time it ends with status
# 123, its request to be started again after a change of language or font; any other status ends it.
cd "$(dirname "$0")" || exit 1
mvn -q process-classes dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/module-path.txt || exit 1
while :; do
    java --module-path "target/classes:$(cat target/module-path.txt)" \
        --module br.com.dorratro.vetticonfig/br.com.dorratro.vetticonfig.Main "$@"
    status=$?
    [ "$status" -eq 123 ] || exit "$status"
done
