// Stand-in for Firebase Storage (no registry serves Firebase): the bucket is a local folder, named
// by the system property firebase.storage.bucket (default stubs/bucket), and an object is the file
// at its path under that folder.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(private val bucket: File) {
  fun getReference(path: String) = StorageReference(this, path)

  internal fun objectFile(path: String) = File(bucket, path)

  companion object {
    fun getInstance() = FirebaseStorage(File(System.getProperty("firebase.storage.bucket", "stubs/bucket")))
  }
}
