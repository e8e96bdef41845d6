#!/usr/bin/env bash
# Joins the AARs that Maven copied to target/aar into the build: their classes go to target/classes
# (test AARs to target/test-classes), their resources and the app's are made into R (target/r) and
# target/res.apk by aapt. Also makes the stand-in server's certificate, target/stub.p12.
set -e
cd target
res=(-S ../src/main/res) pkgs=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    case $aar in aar/androidx.test*) out=test-classes ;; *) out=classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"):
done
mkdir -p r
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs%:}" -M ../src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
[ -f stub.p12 ] || keytool -genkeypair -keystore stub.p12 -storepass stubpass -alias stub -keyalg RSA \
    -dname CN=www.daily-reader.example -ext SAN=dns:www.daily-reader.example -validity 3650
