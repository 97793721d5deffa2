// Stand-in for Cloud Firestore (a server that can't be had here; the SDK is not served): the members the app calls,
// doing the work in memory. Documents and sub-collections by path, queries in document-id order, set / merge,
// delete, transactions (reads, then writes applied together), FieldValue.serverTimestamp() resolved when written,
// real Tasks. Errors as the server gives them: a document over 1 MiB is INVALID_ARGUMENT; with the setting
// jugglepal.firestore.offline=true every call fails UNAVAILABLE. For runs, jugglepal.firestore.seed names a JSON file
// {"collection/doc/...": {fields}} that fills the store when it is created.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.util.Date
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

enum class Source { SERVER }

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { CANCELLED, INVALID_ARGUMENT, DEADLINE_EXCEEDED, RESOURCE_EXHAUSTED, ABORTED, UNAVAILABLE }
}

class FirebaseFirestore private constructor() {
    private val documents = TreeMap<String, Map<String, Any>>()

    init {
        System.getProperty("jugglepal.firestore.seed")?.takeIf { it.isNotBlank() }?.let { name ->
            val seed = JSONObject(File(name).readText())
            for (path in seed.keys()) documents[path] = normalize(seed.getJSONObject(path)) as Map<String, Any>
        }
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /**
     * The function runs once, on the calling thread, under the store lock; Firestore may run it
     * several times on a background thread.
     */
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> = call {
        synchronized(documents) {
            val transaction = Transaction(this)
            val result = function.apply(transaction)
            // Writes are stored one by one, so if one is refused for size the earlier ones stay;
            // Firestore commits a transaction's writes all or none.
            transaction.writes.forEach { (path, entry) -> write(path, entry.first, entry.second) }
            result
        }
    }

    internal fun <T> call(block: () -> T): Task<T> {
        // Writes fail here too, while Firestore keeps writes made offline and completes their
        // Tasks once the server confirms them.
        if (System.getProperty("jugglepal.firestore.offline") == "true") {
            return Tasks.forException(
                FirebaseFirestoreException("Failed to reach Cloud Firestore backend. The client is offline.", FirebaseFirestoreException.Code.UNAVAILABLE)
            )
        }
        return try {
            Tasks.forResult(block())
        } catch (e: Exception) {
            // Any exception, including an unsupported field type, comes back as a failed Task;
            // Firestore's set throws IllegalArgumentException for unsupported data instead.
            Tasks.forException(e)
        }
    }

    internal fun read(path: String): Map<String, Any>? = synchronized(documents) { documents[path] }

    internal fun list(collectionPath: String): List<String> = synchronized(documents) {
        documents.keys.filter { it.startsWith("$collectionPath/") && '/' !in it.substring(collectionPath.length + 1) }
    }

    internal fun write(path: String, data: Map<String, Any?>, merge: Boolean) = synchronized(documents) {
        @Suppress("UNCHECKED_CAST")
        val incoming = normalize(data) as Map<String, Any>
        val next = if (merge) mergeMaps(documents[path].orEmpty(), incoming) else incoming
        if (sizeOf(next) > MAX_DOCUMENT_BYTES) {
            throw FirebaseFirestoreException(
                "Document '$path' cannot be written because its size exceeds the maximum allowed size of $MAX_DOCUMENT_BYTES bytes.",
                FirebaseFirestoreException.Code.INVALID_ARGUMENT,
            )
        }
        documents[path] = next
    }

    internal fun delete(path: String) = synchronized(documents) { documents.remove(path) }

    @Suppress("UNCHECKED_CAST")
    private fun mergeMaps(old: Map<String, Any>, new: Map<String, Any>): Map<String, Any> {
        val out = LinkedHashMap(old)
        new.forEach { (key, value) ->
            val before = out[key]
            out[key] = if (before is Map<*, *> && value is Map<*, *>) {
                mergeMaps(before as Map<String, Any>, value as Map<String, Any>)
            } else {
                value
            }
        }
        return out
    }

    // Firestore keeps integers as 64-bit and decimals as doubles; nulls stay, server timestamps become the write time.
    private fun normalize(value: Any?): Any? = when (value) {
        // A server timestamp, like a Date, is kept and read back as java.util.Date; Firestore
        // reads timestamps back as com.google.firebase.Timestamp.
        null, JSONObject.NULL -> null
        is String, is Boolean, is Date -> value
        is Byte, is Short, is Int, is Long -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble()
        is FieldValue -> Date()
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { out -> value.forEach { (k, v) -> out[k.toString()] = normalize(v) } }
        is JSONObject -> LinkedHashMap<String, Any?>().also { out -> value.keys().forEach { out[it] = normalize(value.get(it)) } }
        is List<*> -> value.map(::normalize)
        is JSONArray -> (0 until value.length()).map { normalize(value.get(it)) }
        else -> throw IllegalArgumentException("Unsupported type: ${value.javaClass.name}")
    }

    private fun sizeOf(value: Any?): Int = when (value) {
        null, is Boolean -> 1
        is String -> value.toByteArray().size + 1
        is Map<*, *> -> value.entries.sumOf { (k, v) -> k.toString().toByteArray().size + 1 + sizeOf(v) }
        is List<*> -> value.sumOf(::sizeOf)
        else -> 8
    }

    companion object {
        private const val MAX_DOCUMENT_BYTES = 1_048_576

        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            FirebaseApp.getInstance().service(FirebaseFirestore::class.java) { FirebaseFirestore() }
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    fun get(source: Source): Task<QuerySnapshot> = firestore.call {
        QuerySnapshot(firestore.list(path).map { DocumentSnapshot(DocumentReference(firestore, it), firestore.read(it)) })
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(source: Source): Task<DocumentSnapshot> = firestore.call { DocumentSnapshot(this, firestore.read(path)) }

    fun set(data: Map<String, Any?>): Task<Void?> = firestore.call { firestore.write(path, data, merge = false); null }

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> =
        firestore.call { firestore.write(path, data, merge = true); null }

    fun delete(): Task<Void?> = firestore.call { firestore.delete(path); null }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, val data: Map<String, Any>?) {
    val id: String get() = reference.path.substringAfterLast('/')

    fun exists(): Boolean = data != null

    /**
     * A field of another type gives null in this stub; Firestore throws a RuntimeException for it.
     */
    fun getString(field: String): String? = data?.get(field) as? String

    fun getBoolean(field: String): Boolean? = data?.get(field) as? Boolean
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size(): Int = documents.size
}

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = LinkedHashMap<String, Pair<Map<String, Any?>, Boolean>>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot {
        check(writes.isEmpty()) { "Firestore transactions require all reads to be executed before all writes." }
        return DocumentSnapshot(documentRef, firestore.read(documentRef.path))
    }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes[documentRef.path] = data to false }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): Transaction =
        apply { writes[documentRef.path] = data to true }
}
