/*
 * Declares an app-specific subclass of the AndroidX FileProvider that adds no behavior of its own.
 */
package com.ixrelin.esong.provider;

import androidx.core.content.FileProvider;

public class SSFileProvider extends FileProvider {
}
