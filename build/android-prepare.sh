#!/usr/bin/env bash
# Called by the Maven build (generate-sources). Puts each unpacked AAR's classes on the class
# path, links the app's and the AARs' resources with aapt (R for com.galsaza and for each AAR's
# package, and the resource package Robolectric reads), and writes test_config.properties.
set -euo pipefail
base="$1"; target="$2"
aar="$target/aar"; classes="$target/classes"; testclasses="$target/test-classes"
gen="$target/generated-sources/r"
mkdir -p "$classes" "$testclasses" "$gen"
res_args=(); pkgs=()
for f in "$target"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -d "$aar/$n" ] || [ "$f" -nt "$aar/$n" ]; then
    rm -rf "$aar/$n"; mkdir -p "$aar/$n"; unzip -qo "$f" -d "$aar/$n"
    rm -f "$classes/.aarkm-$n" "$testclasses/.aarkm-$n"
    # this aapt knows <item type="id">, not the newer <id> tag
    find "$aar/$n" -path '*/res/values*' -name '*.xml' -exec \
      sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
done
for d in "$aar"/*/; do
  d="${d%/}"
  if [ -f "$d/classes.jar" ]; then
    # androidx.test:monitor and espresso-idling-resource come with Robolectric and belong on the test class path only
    case "$(basename "$d")" in
      *.monitor|*.espresso-idling-resource) dest="$testclasses" ;;
      *) dest="$classes" ;;
    esac
    # Kotlin finds an AAR's top-level functions (activityViewModels ...) through its META-INF/*.kotlin_module
    stamp="$dest/.aarkm-$(basename "$d")"
    if [ ! -f "$stamp" ] || [ "$d/classes.jar" -nt "$stamp" ]; then
      unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$dest"
      unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
      touch "$stamp"
    fi
  fi
  # test-only AARs, and the old support library whose classes only Glide 3 needs: no resources
  case "$(basename "$d")" in *.monitor|*.espresso-idling-resource|com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
manifest="$base/src/main/AndroidManifest.xml"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.galsaza
PROPS
