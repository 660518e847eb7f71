/*
 * A FileProvider subclass with no changes, usable under its own class name.
 */
package org.vv.children.music;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
}
