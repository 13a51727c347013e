#!/bin/bash
# Developer check: re-runs aapt over the app's res and the libraries' res, regenerating every R class and resources.ap_.
ROOT=$(cd "$(dirname "$0")/.." && pwd)
exec bash "$ROOT/build/android-prep.sh" "$ROOT" com.lanratra.ibraceletplus.aigoband res-only
