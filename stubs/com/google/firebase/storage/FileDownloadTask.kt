// Stand-in for Firebase Storage's download task (no registry serves Firebase): it copies the
// object's file into the destination on its own thread, a chunk at a time, and reports each chunk
// as progress, then success; a missing object, or a failed copy, fails with an error that names
// it. Listeners are told on the main thread, in the order of the events, and one added late is
// still told all that has happened so far.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.concurrent.thread

class FileDownloadTask internal constructor(source: File, path: String, destination: File) {
  class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

  private class Progress(val snapshot: TaskSnapshot)
  private class Success(val snapshot: TaskSnapshot)

  /** A listener and the index of the next event it is to be told. */
  private class Listener(val tell: (Any) -> Unit, var next: Int = 0)

  private val mainHandler = Handler(Looper.getMainLooper())
  private val events = mutableListOf<Any>()
  private val listeners = mutableListOf<Listener>()

  init {
    thread(name = "FileDownloadTask") {
      emit(try {
        if (!source.isFile) throw FileNotFoundException("Object does not exist at location: $path")
        val total = source.length()
        var transferred = 0L
        source.inputStream().use { input ->
          destination.outputStream().use { output ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
              output.write(buffer, 0, read)
              transferred += read
              emit(Progress(TaskSnapshot(transferred, total)))
              read = input.read(buffer)
            }
          }
        }
        Success(TaskSnapshot(transferred, total))
      } catch (e: IOException) {
        e
      })
    }
  }

  @Synchronized
  private fun emit(event: Any) {
    events += event
    mainHandler.post(::tellListeners)
  }

  @Synchronized
  private fun listen(tell: (Any) -> Unit): FileDownloadTask {
    listeners += Listener(tell)
    mainHandler.post(::tellListeners)
    return this
  }

  /** On the main thread: each event in turn, to each listener that has not been told it yet. */
  @Synchronized
  private fun tellListeners() {
    events.forEachIndexed { index, event ->
      listeners.filter { it.next == index }.forEach {
        it.next++
        it.tell(event)
      }
    }
  }

  fun addOnFailureListener(listener: (Exception) -> Unit) = listen { if (it is Exception) listener(it) }

  fun addOnSuccessListener(listener: (TaskSnapshot) -> Unit) = listen { if (it is Success) listener(it.snapshot) }

  fun addOnProgressListener(listener: (TaskSnapshot) -> Unit) = listen { if (it is Progress) listener(it.snapshot) }
}
