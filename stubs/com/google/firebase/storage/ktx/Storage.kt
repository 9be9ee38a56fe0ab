// Stand-in for Firebase Storage's Kotlin extension (no registry serves Firebase).
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/** Storage for the default bucket: see FirebaseStorage.getInstance. */
val Firebase.storage: FirebaseStorage
  get() = FirebaseStorage.getInstance()
