// Replaces the outside library class syu.utils.FileUtils: small file helpers.
package syu.utils

import android.content.Context
import java.io.File
import java.io.InputStream

object FileUtils {
    fun makeAppDirPath(context: Context, name: String): String = File(context.filesDir, name).path
    fun exists(path: String): Boolean = File(path).exists()
    fun deleteFile(path: String): Boolean = File(path).delete()
    fun copy(input: InputStream, destPath: String) {
        input.use { i -> File(destPath).outputStream().use { i.copyTo(it) } }
    }
}
