#!/usr/bin/env bash
# Starts the app under Robolectric with the Drive stand-in; optional settings as key=value pairs.
# Example: ./start.sh displayphoto=true enableDrive=true useDrivePhoto=true driveFolderID=Garden
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dalzclock.settings="$*"
