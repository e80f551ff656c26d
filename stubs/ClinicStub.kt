// A stand-in for the clinic server, which can't be had here: it answers POST <base>clinic_api (form fields or a
// JSON body, `action` picks the operation) on 127.0.0.1, in memory, computing each answer from what the app sends,
// and GET <base>print?t=<token> with a printable slip. It speaks the app's own net/ classes as its wire format.
// The subscription is a billing check: every clinic counts as expired until a test's own call sets paidUntil.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.telmevio.clinic.net.*
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

object ClinicStub {
    private const val PAGE = 10
    private val zone = ZoneId.of("Asia/Kolkata")
    private val gson = Gson()
    private val tests = listOf(LabTest(1, "CBC", 300.0), LabTest(2, "Lipid Profile", 650.0), LabTest(3, "Thyroid Profile", 550.0))
    private val agents = listOf(AgentOpt(1, "Dr. Mehta", "doctor", 10.0), AgentOpt(2, "City Care", "referral", 5.0))

    class Patient(val id: Int, val req: RegisterReq, val date: String) {
        val payments = mutableListOf<PayLine>()
        var prescription: ByteArray? = null
        val subTotal get() = req.test_prices.sum()
        val total get() = subTotal - req.discount_amount
        val paid get() = payments.sumOf { it.amount }
        val due get() = total - paid
    }

    /** The clinic's subscription is paid up to this day; null (never paid) counts as expired. */
    @Volatile var paidUntil: LocalDate? = null
    @Volatile var uploads = 0
    val patients = mutableListOf<Patient>()
    private val tokens = mutableSetOf<String>()
    private val prints = mutableMapOf<String, Int>()

    /** Started once on a free port; clinic.base_url points the app at it. */
    val base: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        "http://127.0.0.1:${server.address.port}/".also { System.setProperty("clinic.base_url", it) }
    }

    @Synchronized fun reset() {
        base
        paidUntil = null; uploads = 0
        patients.clear(); tokens.clear(); prints.clear()
    }

    private fun now() = LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun expired() = paidUntil?.isBefore(LocalDate.now(zone)) ?: true
    private fun find(id: Any?) = patients.find { it.id == id.toString().toDoubleOrNull()?.toInt() }

    @Synchronized private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        var type = "application/json"
        val out: Any? = if (ex.requestURI.path.endsWith("/print")) {
            type = "text/html"
            prints[ex.requestURI.query?.substringAfter("t=")]?.let { id -> find(id)?.let { slip(it) } }
        } else {
            val json = ex.requestHeaders.getFirst("Content-Type")?.contains("json") == true
            val f: Map<String, Any?> = if (json) gson.fromJson(body, Map::class.java) as Map<String, Any?>
            else body.split("&").filter { "=" in it }.associate { kv ->
                kv.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] }
            }
            answer(f["action"]?.toString(), f, if (json) body else "")
        }
        val bytes = (if (out is String) out else gson.toJson(out)).toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(if (out == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(action: String?, f: Map<String, Any?>, json: String): Any? {
        val expiry = paidUntil?.toString()
        if (action == "login") {
            if (f["username"] != "reception" || f["password"] != "lab123") return BasicResp(false, "Wrong username or password", null)
            if (expired()) return ExpiredResp(false, true, "Subscription expired, please renew", expiry, null)
            val token = UUID.randomUUID().toString().also { tokens += it }
            val days = ChronoUnit.DAYS.between(LocalDate.now(zone), paidUntil).toInt()
            return LoginResp(true, null, token,
                UserInfo("staff", "Asha Rao", "City Lab", null, expiry, days, zone.id), false, expiry)
        }
        if (f["token"] !in tokens) return BasicResp(false, "Invalid session, please log in again", false)
        if (expired()) return ExpiredResp(false, true, "Subscription expired, please renew", expiry, null)
        val p = find(f["patient_id"])
        return when (action) {
            "dashboard" -> {
                val today = LocalDate.now(zone).toString()
                val pays = patients.flatMap { it.payments }
                DashResp(true, null, true, 1, false, expiry, ClinicDash("City Lab", "Asha Rao", "staff",
                    patients.count { it.date.startsWith(today) },
                    pays.filter { it.date!!.startsWith(today) }.sumOf { it.amount },
                    pays.filter { it.date!!.startsWith(today.take(7)) }.sumOf { it.amount },
                    patients.sumOf { maxOf(it.due, 0.0) }, patients.count { it.due > 0 }, patients.size, 250,
                    patients.takeLast(5).reversed().map { RecentPatient(it.id, it.req.name, it.req.mobile, it.date, it.total, it.due) },
                    zone.id, now(), expiry))
            }
            "patients" -> {
                val q = f["q"].toString().lowercase()
                val page = f["page"].toString().toInt()
                val all = patients.reversed().filter { q in it.req.name.lowercase() || q in it.req.mobile }
                    .filter { when (f["filter"]) { "due" -> it.due > 0; "paid" -> it.due <= 0; else -> true } }
                PatientsResp(true, null, true, all.drop((page - 1) * PAGE).take(PAGE).map { item(it) }, page, all.size > page * PAGE)
            }
            "patient_detail" -> p?.let { DetailResp(true, null, true, full(it)) } ?: notFound()
            "lookups" -> LookupsResp(true, null, true, tests, agents, "total")
            "register_patient" -> {
                val r = gson.fromJson(json, RegisterReq::class.java)
                if (r.name.isBlank() || r.test_names.isEmpty()) return BasicResp(false, "Name and at least one test are required", true)
                val n = Patient((patients.maxOfOrNull { it.id } ?: 1000) + 1, r, now())
                if (r.advance_payment > 0) n.payments += PayLine(r.advance_payment, n.date, r.payment_method)
                r.prescription_b64?.let { n.prescription = Base64.getDecoder().decode(it) }
                patients += n
                RegisterResp(true, null, true, n.id, n.total, n.due)
            }
            "upload_prescription" -> p?.let {
                val bytes = try { Base64.getDecoder().decode(f["prescription_b64"].toString()) } catch (_: IllegalArgumentException) {
                    return BasicResp(false, "Prescription data corrupted", true)
                }
                if (bytes.isEmpty()) return BasicResp(false, "Prescription is empty", true)
                it.prescription = bytes; uploads++
                UploadPrescResp(true, null, true, "prescriptions/${it.id}_${f["prescription_name"]}")
            } ?: notFound()
            "collect_payment" -> p?.let {
                val amount = f["amount"].toString().toDoubleOrNull() ?: 0.0
                if (amount <= 0 || amount > it.due) return BasicResp(false, "Amount must be above 0 and at most the due ${it.due}", true)
                it.payments += PayLine(amount, now(), f["method"]?.toString())
                CollectResp(true, null, true, it.paid, it.due)
            } ?: notFound()
            "print_token" -> p?.let {
                val t = UUID.randomUUID().toString().take(8).also { t -> prints[t] = it.id }
                PrintTokenResp(true, null, t, "${base}print?t=$t")
            } ?: notFound()
            "logout" -> BasicResp(tokens.remove(f["token"]), null, true)
            else -> BasicResp(false, "Unknown action $action", true)
        }
    }

    private fun notFound() = BasicResp(false, "Patient not found", true)

    private fun item(p: Patient) = PatientItem(p.id, p.req.name, p.req.mobile, p.date, p.total, p.paid, p.due, null)

    private fun full(p: Patient) = with(p.req) {
        PatientFull(p.id, "$title $name", mobile, gender, "$age $age_type", address, p.date, doctor_name,
            p.subTotal, discount_amount, p.total, p.paid, p.due, null,
            test_names.zip(test_prices) { n, price -> TestLine(n, price, p.date) }, p.payments,
            commission_agent_ids.indices.map { i ->
                val a = agents.find { it.id == commission_agent_ids[i] }
                CommLine(a?.name, a?.type, commission_percs[i], commission_amounts[i])
            })
    }

    private fun slip(p: Patient) = "<html><body><h3>${p.req.title} ${p.req.name}</h3><p>Patient #${p.id} · ${p.date}</p><ul>" +
        p.req.test_names.zip(p.req.test_prices) { n, price -> "<li>$n: $price</li>" }.joinToString("") +
        "</ul><p>Total ${p.total} · Paid ${p.paid} · Due ${p.due}</p></body></html>"
}
