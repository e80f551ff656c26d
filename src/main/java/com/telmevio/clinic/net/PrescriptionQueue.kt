package com.telmevio.clinic.net

import android.content.Context
import com.telmevio.clinic.Session
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * ════════════════════════════════════════════════════════════════════
 *  PrescriptionQueue — PERSISTENT FILE QUEUE for cloud upload
 *
 *  flow:
 *   1. bytes → সরাসরি filesDir/ এ file লিখে দাও (disk persist)
 *   2. queue (SharedPreferences) এ filePath + patientId রাখো
 *   3. queue নিজেই OkHttp দিয়ে server এ upload করে।
 *   4. success হলে queue + file delete। fail হলে retry।
 * ════════════════════════════════════════════════════════════════════
 */
object PrescriptionQueue {

    private const val PREF  = "presc_queue"
    private const val KEY   = "items"
    private const val MAX_RETRY = 10

    private val gson = Gson()
    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.MINUTES)
        .readTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val uploadUrl = BASE_URL + "clinic_api"
    private val passes = Mutex()

    data class Item(
        val patientId: Int,
        val filePath: String,          // app filesDir এ থাকা file এর path
        val name: String,
        val retries: Int = 0
    )

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    fun all(ctx: Context): MutableList<Item> {
        /**
         * A missing key reads as an empty array, and corrupt JSON also yields an empty list.
         */
        val raw = prefs(ctx).getString(KEY, "[]") ?: "[]"
        return try {
            val t = object : TypeToken<MutableList<Item>>() {}.type
            gson.fromJson<MutableList<Item>>(raw, t) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    private fun save(ctx: Context, items: List<Item>) {
        // apply() writes to disk asynchronously, but the next all() already sees the new list.
        prefs(ctx).edit().putString(KEY, gson.toJson(items)).apply()
    }

    /** Number of prescriptions parked in the persistent queue, awaiting a
     *  successful upload. */
    fun pendingCount(ctx: Context): Int = all(ctx).size

    /**
     * প্রেসক্রিপশন bytes disk এ লিখে queue এ যোগ করো।
     */
    @Synchronized
    fun enqueue(ctx: Context, patientId: Int, bytes: ByteArray, name: String) {
        val dir = File(ctx.filesDir, "prescriptions").apply { mkdirs() }
        // The millisecond timestamp keeps paths distinct, and the path serves as the item's key in
        // remove and bumpRetry.
        val f = File(dir, "presc_${patientId}_${System.currentTimeMillis()}.bin")
        f.writeBytes(bytes)

        val list = all(ctx)
        // একই patient এর পুরোনো pending entry বদলে নতুনটা রাখো
        list.filter { it.patientId == patientId }.forEach { File(it.filePath).delete() }
        list.removeAll { it.patientId == patientId }
        list.add(Item(patientId, f.absolutePath, name))
        save(ctx, list)

        // best-effort immediate attempt
        uploadAll(ctx)
    }

    @Synchronized
    fun remove(ctx: Context, item: Item) {
        val list = all(ctx)
        list.removeAll { it.filePath == item.filePath }
        save(ctx, list)
        try { File(item.filePath).delete() } catch (_: Exception) {}
    }

    /** সব pending file + queue entry মুছে ফেলো */
    @Synchronized
    fun clearAll(ctx: Context) {
        all(ctx).forEach { try { File(it.filePath).delete() } catch (_: Exception) {} }
        save(ctx, emptyList())
    }

    @Synchronized
    private fun bumpRetry(ctx: Context, item: Item): Boolean {
        val next = item.retries + 1
        // Retries start at 0, so the 10th failed attempt removes the item (9 + 1 = 10).
        if (next >= MAX_RETRY) {
            remove(ctx, item)  // give up
            return false
        }
        val list = all(ctx)
        // Looked up by filePath, which is unique per enqueue. If the entry is already gone,
        // nothing is written back.
        val idx = list.indexOfFirst { it.filePath == item.filePath }
        if (idx >= 0) {
            list[idx] = item.copy(retries = next)
            save(ctx, list)
        }
        return true
    }

    /**
     * পেন্ডিং সব প্রেসক্রিপশন background coroutine এ upload চেষ্টা করো।
     */
    fun uploadAll(ctx: Context) {
        if (all(ctx).isEmpty()) return
        // execute() blocks, so uploads run on the IO dispatcher instead of the caller's thread, one pass at a time.
        CoroutineScope(Dispatchers.IO).launch { passes.withLock { uploadPending(ctx) } }
    }

    private fun uploadPending(ctx: Context) {
        val token = Session.token(ctx)
        if (token.isEmpty()) return

        // Iterates over a snapshot, because remove and bumpRetry re-read and rewrite the stored
        // list during the loop.
        for (item in all(ctx).toList()) {
            try {
                val file = File(item.filePath)
                if (!file.exists()) { remove(ctx, item); continue }
                // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
                val b64 = android.util.Base64.encodeToString(file.readBytes(), android.util.Base64.NO_WRAP)
                val payload = org.json.JSONObject().apply {
                    put("action", "upload_prescription")
                    put("token", token)
                    put("patient_id", item.patientId)
                    put("prescription_b64", b64)
                    put("prescription_name", item.name)
                }.toString()

                val req = Request.Builder()
                    .url(uploadUrl)
                    .header("Content-Type", "application/json; charset=utf-8")
                    .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()
                val r = http.newCall(req).execute()
                val raw = r.body?.string() ?: ""
                // A body that is not JSON, or has no "ok" field, counts as a failure.
                val ok = try { org.json.JSONObject(raw).optBoolean("ok", false) } catch (_: Exception) { false }

                if (ok) {
                    remove(ctx, item) // ✅ success — file + entry delete
                } else {
                    // "rejected" error গুলো retry করলেও succeed করবে
                    //    না (file too big / not a writable dir / corrupted bin
                    //    / patient not found) — তাই সেগুলো immediately remove করো,
                    //    retry budget নষ্ট না করে।
                    val permanentReject =
                        raw.contains("not found") ||
                        raw.contains("too large") ||
                        raw.contains("must be") ||
                        raw.contains("corrupted") ||
                        raw.contains("not writable")
                    if (permanentReject) {
                        remove(ctx, item)
                    } else if (raw.contains(Regex("\"auth\"\\s*:\\s*false"))) {
                        // Stops the whole pass without bumping retries, so an auth failure never
                        // uses up any item's retry budget.
                        return // token expired - retry later
                    } else if (raw.contains("expired")) {
                        // Same as the auth case: the remaining items stay queued unchanged for a
                        // later uploadAll.
                        return // session expired - retry later
                    } else {
                        bumpRetry(ctx, item) // gives up after MAX_RETRY
                    }
                }
            } catch (e: Exception) {
                bumpRetry(ctx, item)
            }
        }
    }
}
