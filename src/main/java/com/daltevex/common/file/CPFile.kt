/*
 * Wraps a java.io.File, reached through nativeFile.
 */
package com.daltevex.common.file

import java.io.File

class CPFile(val nativeFile: File)
