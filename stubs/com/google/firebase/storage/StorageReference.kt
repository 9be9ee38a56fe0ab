// Stand-in for Firebase Storage's reference to one object (no registry serves Firebase).
package com.google.firebase.storage

import java.io.File

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
  /** Starts copying the object into destinationFile at once; see FileDownloadTask. */
  fun getFile(destinationFile: File) = FileDownloadTask(storage.objectFile(path), path, destinationFile)
}
