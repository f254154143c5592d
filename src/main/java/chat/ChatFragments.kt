/*
 * Shows the chat with the manager, sends text messages and periodically refreshes the statuses of
 * the client's own messages. loadChat replaces the whole adapter list with up to MESSAGES_LIMIT
 * messages, and the list uses a reversed LinearLayoutManager so that index 0, the newest message,
 * sits at the bottom. Sending a message clears the input and reloads the chat on success. While
 * the fragment is resumed, a Runnable on a main-thread Handler polls statuses every
 * STATUS_INTERVAL ms, and each poll schedules the next one only after its request finishes. The
 * progress view, cast to ActionListener, receives this fragment's progress callbacks.
 */
package chat

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.branch.select.BaseFragment
import app.command.GetChatRequest
import app.command.MessageStatusesCommand
import app.command.SuccessJsonRequest
import app.dialog.ImageFullScreenDialog
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.util.bindView
import app.util.showMessageDialog
import app.util.updateVisibility
import chat.ui.MessageTimeStatusView
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatus
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseEditText
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.gson.JsonObject
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Чат с менеджером: сообщения (новые снизу), отправка текста, статусы отправленных сообщений
 */
class ChatFragments : BaseFragment(), ActionListener {

    /**
     * The chat_progress view in the layout must implement ActionListener, otherwise the cast in
     * onViewCreated throws ClassCastException.
     */
    private lateinit var progressView: ActionListener
    private lateinit var messageInput: BaseEditText
    private val adapter = MessagesAdapter()
    /**
     * Bound to the main looper, so status polls and the adapter updates they trigger run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onPause can cancel exactly the queued
     * poll.
     */
    private val statusUpdate = Runnable { updateStatuses() }

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<FSToolbar>(R.id.chat_toolbar))
        progressView = view.findViewById<View>(R.id.chat_progress) as ActionListener
        messageInput = view.findViewById(R.id.chat_input)
        view.findViewById<View>(R.id.chat_send).setOnClickListener { sendMessage() }
        view.findViewById<RecyclerView>(R.id.chat_list).apply {
            // reverseLayout is true, so position 0 is drawn at the bottom; this matches the
            // newest-first order of the adapter.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
            adapter = this@ChatFragments.adapter
        }
        loadChat()
    }

    override fun onResume() {
        super.onResume()
        // The first poll runs one interval after resuming, not immediately.
        handler.postDelayed(statusUpdate, STATUS_INTERVAL)
    }

    override fun onPause() {
        super.onPause()
        // Cancels only the queued poll. A request already sent still completes, and its success
        // and error callbacks check isResumed before scheduling the next poll.
        handler.removeCallbacks(statusUpdate)
    }

    private fun loadChat() {
        val body = JsonObject().apply { addProperty("limit", MESSAGES_LIMIT) }
        val observer = ReportingObserver<GetChatResponse>().apply {
            setDisposable(this@ChatFragments)
            setOnError { showMessageDialog(R.string.error_loading) {} }
            // Null data clears the list.
            setOnSuccess { adapter.messages = it.data.orEmpty() }
        }
        dataSource().execute(GetChatRequest(body), observer)
    }

    private fun sendMessage() {
        val text = messageInput.text.toString().trim()
        // Input that is empty or only whitespace sends nothing.
        if (text.isEmpty()) return
        val observer = ReportingObserver<SuccessResponse>().apply {
            setDisposable(this@ChatFragments)
            setOnError { showMessageDialog(R.string.error_loading) {} }
            setOnSuccess {
                messageInput.setText("")
                loadChat()
            }
        }
        // The trimmed text is sent as the only property of the request body.
        dataSource().execute(SuccessJsonRequest(JsonObject().apply { addProperty("text", text) }), observer)
    }

    /** Статусы своих сообщений, ещё не прочитанных менеджером */
    private fun updateStatuses() {
        // Example: client messages with statuses SENT, DELIVERED and READED, plus one manager
        // message, yield the ids of the first two only; messages without an id are dropped.
        val ids = adapter.messages.filter { it.from == ChatUser.CLIENT && it.status != MessageStatus.READED }.mapNotNull { it.id }
        // When there is nothing to ask about, polling still continues, so messages sent later get
        // tracked.
        if (ids.isEmpty()) {
            handler.postDelayed(statusUpdate, STATUS_INTERVAL)
            return
        }
        val observer = ReportingObserver<MessageStatusesResponse>().apply {
            setOnError { if (isResumed) handler.postDelayed(statusUpdate, STATUS_INTERVAL) }
            setOnSuccess { response ->
                val updated = response.data.orEmpty().associateBy { it.id }
                // Each matching message is replaced whole by the server's Message object, and the
                // messages setter then redraws the list.
                adapter.messages = adapter.messages.map { updated[it.id] ?: it }
                // After onPause the chain stops here, and the next onResume starts it again.
                if (isResumed) handler.postDelayed(statusUpdate, STATUS_INTERVAL)
            }
        }
        dataSource().execute(MessageStatusesCommand(MessageStatusBody(ids)), observer)
    }

    override fun onAction() = progressView.onAction()

    override fun onDismiss() = progressView.onDismiss()

    /**
     * A plain list adapter: every assignment to messages redraws all rows through
     * notifyDataSetChanged.
     */
    private class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

        /** Сообщения, новые первыми */
        var messages: List<Message> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_message, parent, false))

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            holder.bind(messages[position])
        }

        class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            private val bubble by itemView.bindView<LinearLayout>(R.id.chat_message_bubble)
            private val textView by itemView.bindView<TextView>(R.id.chat_message_text)
            private val imageView by itemView.bindView<WebImageView>(R.id.chat_message_image)
            private val timeStatusView by itemView.bindView<MessageTimeStatusView>(R.id.chat_message_time_status)

            /**
             * Client messages align to the end and manager messages to the start. The text and
             * image views are each hidden when their value is missing, so a message may show text,
             * an image or both.
             */
            fun bind(message: Message) {
                (bubble.layoutParams as LinearLayout.LayoutParams).gravity =
                    if (message.from == ChatUser.CLIENT) Gravity.END else Gravity.START
                textView.text = message.text
                textView.updateVisibility(!message.text.isNullOrEmpty())
                val image = message.image
                imageView.updateVisibility(image != null)
                if (image != null) {
                    imageView.loadImage(image, centerCrop = true)
                    imageView.setOnClickListener { showImage(image) }
                }
                timeStatusView.bindMessage(message)
            }

            private fun showImage(url: String) {
                // Does nothing if the item's context is not a FragmentActivity.
                val activity = itemView.context as? FragmentActivity ?: return
                ImageFullScreenDialog.newInstance(url, true).show(activity.supportFragmentManager, ImageFullScreenDialog.TAG)
            }
        }
    }

    companion object {
        /**
         * Number of messages requested per chat load; older messages are not fetched.
         */
        private const val MESSAGES_LIMIT = 50
        /**
         * Ten seconds, in milliseconds, between status polls.
         */
        private const val STATUS_INTERVAL = 10_000L

        fun newInstance(): ChatFragments = ChatFragments()
    }
}
