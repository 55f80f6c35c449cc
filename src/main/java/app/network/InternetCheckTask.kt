package app.network

import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress

class InternetCheckTask(val onInternetChecked: Function1<Boolean,Unit>) : AsyncTask<Void, Void, Boolean>() {
    init {
        // Building the object starts the check; AsyncTask requires the main thread and one run per
        // instance.
        execute()
    }

    // Connectivity probe: a TCP connection to a public DNS server
    override fun doInBackground(vararg voids: Void?): Boolean {
        try {
            val timeoutMs = 1500
            val socket = Socket()
            // The probed address is a setting ("host:port"), a public DNS server by default.
            val (host, port) = System.getProperty(PROBE_PROPERTY, "8.8.8.8:53").split(":")
            val socketAddress: SocketAddress = InetSocketAddress(host, port.toInt())
            socket.connect(socketAddress, timeoutMs)
            socket.close()
            return true
        } catch (e: IOException) {
            // Any IOException, including a connect timeout, reports no connectivity.
            return false
        }
    }

    override fun onPostExecute(result: Boolean) {
        // Delivered on the main thread.
        onInternetChecked.invoke(result)
    }

    companion object {
        const val PROBE_PROPERTY = "tortafen.connectivity.probe"
    }
}
