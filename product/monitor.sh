#!/bin/sh
# Starts the monitor: java with the arguments given (README, Start: -jar plugins/org.eclipse.equinox.launcher.jar, which
# stops the framework after the application and exits with its code), again while that code is 23
# (IApplication.EXIT_RESTART, after PlatformUI.getWorkbench().restart()).
while :; do
	java "$@"
	code=$?
	[ "$code" -eq 23 ] || exit "$code"
done
