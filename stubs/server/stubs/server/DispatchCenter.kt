/*
 * Stands in for the dispatch system the app talks to (query server, city services, update server,
 * dispatch center). This file: its state, kept in memory, and the dispatcher's command lines.
 * HttpSide.kt answers the app's HTTP requests from this state.
 */
package stubs.server

import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums
import java.io.PrintStream
import java.util.UUID

class City(val code: String, val name: String, val carHead: String)

class Driver(val phone: String, var password: String, val city: String) {
    var token = ""
    var name = ""
    var sjdm = ""
    var carno = ""
    var sfzh = ""
    var jykh = ""
    var veltype = TEnums.VELTYPE.NORMAL
}

class DispatchCenter {
    val cities = LinkedHashMap<String, City>()
    val drivers = HashMap<String, Driver>()
    /** SMS codes sent, by phone; a phone whose code was checked stays verified until used. */
    val smsCodes = HashMap<String, String>()
    val verified = HashSet<String>()
    /** Car orders; simno is the phone of the driver who has the order. */
    val orders = ArrayList<TOrdersItem>()
    /** 0 shows the invite-code row at registration. */
    var yqm = 0
    /** The newest app release; 0 while none is published. */
    var appVersionCode = 0
    var out: PrintStream = System.out
    lateinit var http: HttpSide

    init {
        command("city 025 南京 苏A")
        command("city 0512 苏州 苏E")
    }

    /**
     * The dispatcher's side, one command line at a time:
     *   city <code> <name> <plate prefix>
     *   driver <phone> <password> <city code> [name] [certificate] [plate]
     */
    @Synchronized
    fun command(line: String): String {
        val w = line.trim().split(Regex("\\s+"))
        val res = when (w[0]) {
            "city" -> { cities[w[1]] = City(w[1], w[2], w[3]); "ok" }
            "driver" -> if (w[3] !in cities) "no city ${w[3]}" else {
                val d = Driver(w[1], w[2], w[3])
                d.name = w.getOrElse(4) { "" }
                d.sjdm = w.getOrElse(5) { "" }
                d.carno = w.getOrElse(6) { "" }
                drivers[d.phone] = d
                "ok"
            }
            else -> "unknown command: $line"
        }
        out.println("dispatch> $line : $res")
        return res
    }

    fun byToken(token: String): Driver? = if (token.isEmpty()) null else drivers.values.firstOrNull { it.token == token }

    /** A new session; the driver's earlier token is no longer known. */
    fun signIn(d: Driver): String {
        d.token = UUID.randomUUID().toString().replace("-", "")
        return d.token
    }

    companion object {
        private var running: DispatchCenter? = null

        /**
         * Starts the stand-in once per class loader (a Robolectric sandbox has its own) on loopback,
         * on the port given or one picked, and points the app's query and update URLs at it.
         */
        @Synchronized
        fun start(httpPort: Int = 0): DispatchCenter {
            running?.let { return it }
            val c = DispatchCenter()
            c.http = HttpSide(c, httpPort)
            THttpUtils.QUERY_RSITE_HTTP = c.http.base + "HttpMCU"
            TAppUpdate.QUERYRSITEHTTP = c.http.base + "checkAppUpdate"
            c.out.println("dispatch stand-in on " + c.http.base)
            running = c
            return c
        }
    }
}
