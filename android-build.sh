#!/usr/bin/env bash
# Android build steps that Maven runs through exec (see pom.xml), from the project root.
set -euo pipefail
case "$1" in
  support)   # android.support v4 23.2.1 is an AAR: its two jars are unpacked into the classes.
    mkdir -p target/classes
    (cd target/aar && jar xf support-v4.aar classes.jar libs)
    (cd target/classes && jar xf ../aar/classes.jar && jar xf ../aar/libs/internal_impl-23.2.1.jar && rm -rf META-INF)
    # Robolectric's androidx.test AARs, for the test class path.
    mkdir -p target/test-classes
    for aar in target/aar/test/*.aar; do
      (cd target/aar/test && rm -f classes.jar && jar xf "$(basename "$aar")" classes.jar)
      (cd target/test-classes && jar xf ../aar/test/classes.jar && rm -rf META-INF)
    done
    ;;
  resources) # R for com.miterex.sdk and the resource package that Robolectric loads.
    command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
      { echo "Needs Debian's aapt and android-framework-res: apt-get install aapt android-framework-res" >&2; exit 1; }
    mkdir -p target/generated-sources/aapt
    aapt package -f -m --auto-add-overlay -J target/generated-sources/aapt -M src/main/AndroidManifest.xml \
      -S src/main/res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
      -F target/resources.ap_ --custom-package com.miterex.sdk
    ;;
  hosts)     # The platform server's host names lead to this machine, and its certificate is trusted.
    # STANDIN_ADDRESS (a loopback address, 127.0.0.1 by default) lets runs side by side keep apart.
    printf '%s api.platform.example tracking.example\n127.0.0.1 localhost\n' "${STANDIN_ADDRESS:-127.0.0.1}" > target/stub-hosts
    [ -f target/stub.jks ] || keytool -genkeypair -keystore target/stub.jks -storepass changeit -keypass changeit \
      -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
      -ext SAN=dns:api.platform.example,dns:tracking.example,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
    ;;
esac
