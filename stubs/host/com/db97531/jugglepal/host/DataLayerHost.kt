// Stand-in for the Wearable Data Layer (Google Play Services on both devices, and the paired device), at the host's
// seam: a Robolectric shadow of Wearable's client factories hands out stand-in subclasses of the real clients.
// One process plays phone and watch. The peer node is "the other device": a message sent to it reaches this app's
// manifest-declared WearableListenerServices (matched by the manifest's path filters) and the listeners added with
// addListener, as sent by that peer; connected nodes and capability lookups (the app's android_wear_capabilities) come
// from here; data items are kept by path. The setting jugglepal.wear.peer=none, or a test's own call
// DataLayerHost.reset(peerConnected = false), says that no peer is connected.
package com.db97531.jugglepal.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object DataLayerHost {
    const val PEER_ID = "peer-node"
    private const val LOCAL_ID = "local-node"
    private const val TARGET_NODE_NOT_CONNECTED = 4000

    @Volatile var peerConnected = true
        private set
    private val listeners = mutableListOf<MessageClient.OnMessageReceivedListener>()
    private val storedItems = LinkedHashMap<String, StandInDataItem>()
    private var clients: Map<Class<*>, Any> = emptyMap()
    private var requestId = 0

    /** Forgets listeners, data items and clients; called by the host before each run or test. */
    @Synchronized
    fun reset(peerConnected: Boolean = System.getProperty("jugglepal.wear.peer") != "none") {
        this.peerConnected = peerConnected
        listeners.clear()
        storedItems.clear()
        clients = emptyMap()
        requestId = 0
    }

    private val peer: Node = StandInNode(PEER_ID, "JugglePal peer", nearby = true)

    @Synchronized
    internal fun <T : Any> client(context: Context, type: Class<T>): T {
        // Clients are made once per reset and shared by every caller, while Wearable's factories
        // return a new client on each call.
        if (clients.isEmpty()) {
            val app = context.applicationContext
            clients = mapOf(
                MessageClient::class.java to StandInMessageClient(app),
                NodeClient::class.java to StandInNodeClient(app),
                CapabilityClient::class.java to StandInCapabilityClient(app),
                DataClient::class.java to StandInDataClient(app),
            )
        }
        return type.cast(clients.getValue(type))
    }

    private fun <T> notConnected(): Task<T> =
        Tasks.forException(ApiException(Status(TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED")))

    // Delivered on the main looper, as the peer: to each matching listener service, then to the added listeners.
    private fun deliver(context: Context, path: String, data: ByteArray) {
        val event = StandInMessageEvent(path, data, PEER_ID)
        Handler(Looper.getMainLooper()).post {
            val intent = Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://$PEER_ID$path"))
                .setPackage(context.packageName)
            context.packageManager.queryIntentServices(intent, 0).forEach { info ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(info.serviceInfo.name) as Class<WearableListenerService>
                val controller = Robolectric.buildService(type, intent).create()
                // The service's onMessageReceived runs here on the main looper, while on a device
                // WearableListenerService callbacks run on a background thread.
                controller.get().onMessageReceived(event)
                controller.destroy()
            }
            synchronized(this) { listeners.toList() }.forEach { it.onMessageReceived(event) }
        }
    }

    private class StandInNode(private val id: String, private val name: String, private val nearby: Boolean) : Node {
        override fun getId() = id
        override fun getDisplayName() = name
        override fun isNearby() = nearby
    }

    private class StandInMessageEvent(private val path: String, private val data: ByteArray, private val source: String) : MessageEvent {
        override fun getRequestId() = 0
        override fun getPath() = path
        override fun getData() = data
        override fun getSourceNodeId() = source
    }

    private class StandInDataItem(private val uri: Uri, private var data: ByteArray?) : DataItem {
        override fun getUri() = uri
        override fun getData() = data
        override fun setData(data: ByteArray?): DataItem = apply { this.data = data }
        /**
         * Assets added to the put request are dropped; the item always reports none.
         */
        override fun getAssets(): Map<String, DataItemAsset> = emptyMap()
        override fun isDataValid() = true
        /**
         * Returns the same mutable item, so a later setData changes what is stored; on a device
         * freeze gives an immutable copy.
         */
        override fun freeze(): DataItem = this
    }

    private class StandInMessageClient(private val context: Context) : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
            if (!peerConnected || nodeId != PEER_ID) return notConnected()
            deliver(context, path, data ?: ByteArray(0))
            return Tasks.forResult(synchronized(DataLayerHost) { ++requestId })
        }

        override fun addListener(listener: OnMessageReceivedListener): Task<Void> {
            synchronized(DataLayerHost) { listeners += listener }
            return Tasks.forResult(null)
        }

        override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> =
            Tasks.forResult(synchronized(DataLayerHost) { listeners.remove(listener) })

        override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
        override fun addRpcService(service: RpcService, capability: String): Task<Void> = unsupported()
        override fun addRpcService(service: RpcService, capability: String, nodeId: String): Task<Void> = unsupported()
        override fun removeRpcService(service: RpcService): Task<Boolean> = unsupported()
        override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = unsupported()
    }

    private class StandInNodeClient(context: Context) : NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun getConnectedNodes(): Task<List<Node>> = Tasks.forResult(if (peerConnected) listOf(peer) else emptyList())
        override fun getLocalNode(): Task<Node> = Tasks.forResult(StandInNode(LOCAL_ID, "This device", nearby = true))
        override fun getCompanionPackageForNode(nodeId: String): Task<String> = unsupported()
        override fun getNodeId(address: String): Task<String> = unsupported()
    }

    private class StandInCapabilityClient(private val context: Context) : CapabilityClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        // The peer runs this same app, so it advertises this app's android_wear_capabilities.
        override fun getCapability(name: String, filterType: Int): Task<CapabilityInfo> {
            val id = context.resources.getIdentifier("android_wear_capabilities", "array", context.packageName)
            val advertised = id != 0 && name in context.resources.getStringArray(id)
            // filterType is ignored, so FILTER_ALL and FILTER_REACHABLE answer alike; on a device
            // FILTER_ALL can also name nodes that are not reachable now.
            val nodes = if (peerConnected && advertised) setOf(peer) else emptySet()
            return Tasks.forResult(object : CapabilityInfo {
                override fun getName() = name
                override fun getNodes() = nodes
            })
        }

        override fun addListener(listener: OnCapabilityChangedListener, capability: String): Task<Void> = unsupported()
        override fun addListener(listener: OnCapabilityChangedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
        override fun addLocalCapability(capability: String): Task<Void> = unsupported()
        override fun getAllCapabilities(filterType: Int): Task<Map<String, CapabilityInfo>> = unsupported()
        override fun removeListener(listener: OnCapabilityChangedListener): Task<Boolean> = unsupported()
        override fun removeListener(listener: OnCapabilityChangedListener, capability: String): Task<Boolean> = unsupported()
        override fun removeLocalCapability(capability: String): Task<Void> = unsupported()
    }

    private class StandInDataClient(context: Context) : DataClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun putDataItem(request: PutDataRequest): Task<DataItem> {
            // The item's URI names the peer as its host, whereas on a device an item this app puts
            // carries the local node's ID.
            val item = StandInDataItem(Uri.parse("wear://$PEER_ID${request.uri.path}"), request.data)
            synchronized(DataLayerHost) { storedItems[request.uri.path.orEmpty()] = item }
            return Tasks.forResult(item)
        }

        /**
         * Looks up by path alone, ignoring the URI's host, so any node's URI finds the one item
         * kept for that path.
         */
        override fun getDataItem(uri: Uri): Task<DataItem> =
            Tasks.forResult(synchronized(DataLayerHost) { storedItems[uri.path.orEmpty()] })

        override fun addListener(listener: OnDataChangedListener): Task<Void> = unsupported()
        override fun addListener(listener: OnDataChangedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
        override fun deleteDataItems(uri: Uri): Task<Int> = unsupported()
        override fun deleteDataItems(uri: Uri, filterType: Int): Task<Int> = unsupported()
        override fun getDataItems(): Task<com.google.android.gms.wearable.DataItemBuffer> = unsupported()
        override fun getDataItems(uri: Uri): Task<com.google.android.gms.wearable.DataItemBuffer> = unsupported()
        override fun getDataItems(uri: Uri, filterType: Int): Task<com.google.android.gms.wearable.DataItemBuffer> = unsupported()
        override fun getFdForAsset(asset: com.google.android.gms.wearable.Asset): Task<GetFdForAssetResponse> = unsupported()
        override fun getFdForAsset(asset: DataItemAsset): Task<GetFdForAssetResponse> = unsupported()
        override fun removeListener(listener: OnDataChangedListener): Task<Boolean> = unsupported()
    }

    /**
     * Members routed here fail with UnsupportedOperationException, while the real clients carry
     * them out.
     */
    private fun <T> unsupported(): Task<T> =
        Tasks.forException(UnsupportedOperationException("Not used by this app's Data Layer stand-in"))
}

/** Robolectric shadow of Wearable's client factories: every client comes from [DataLayerHost]. */
@Implements(value = Wearable::class, isInAndroidSdk = false)
class ShadowWearable {
    companion object {
        @JvmStatic @Implementation
        fun getMessageClient(context: Context): MessageClient = DataLayerHost.client(context, MessageClient::class.java)

        @JvmStatic @Implementation
        fun getMessageClient(activity: Activity): MessageClient = DataLayerHost.client(activity, MessageClient::class.java)



        @JvmStatic @Implementation
        fun getNodeClient(context: Context): NodeClient = DataLayerHost.client(context, NodeClient::class.java)

        @JvmStatic @Implementation
        fun getNodeClient(activity: Activity): NodeClient = DataLayerHost.client(activity, NodeClient::class.java)



        @JvmStatic @Implementation
        fun getCapabilityClient(context: Context): CapabilityClient = DataLayerHost.client(context, CapabilityClient::class.java)

        @JvmStatic @Implementation
        fun getCapabilityClient(activity: Activity): CapabilityClient = DataLayerHost.client(activity, CapabilityClient::class.java)



        @JvmStatic @Implementation
        fun getDataClient(context: Context): DataClient = DataLayerHost.client(context, DataClient::class.java)

        @JvmStatic @Implementation
        fun getDataClient(activity: Activity): DataClient = DataLayerHost.client(activity, DataClient::class.java)


    }
}
