/*
 * Android activity that hosts the Flutter UI, inheriting all of its behavior from FlutterActivity.
 */
package codes.bioseal.bioseal_verification_flutter

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
