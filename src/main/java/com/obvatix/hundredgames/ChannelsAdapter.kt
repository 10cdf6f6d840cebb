/*
 * Shows a list of data entries in a RecyclerView, each row with a message text and an image loaded
 * by Picasso from the entry's Player value. The view holder looks up the row's views once, and
 * onBindViewHolder fills them by position. Tapping a row either opens the Player activity with the
 * entry's Url and adType or shows an offline toast.
 */
package com.obvatix.hundredgames

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

/**
 * The init block at the end stores the given context and list, so the adapter reads the caller's
 * list directly.
 */
class ChannelsAdapter(context: Context, items: java.util.ArrayList<data>) :
    RecyclerView.Adapter<ChannelsAdapter.accountViewHolder>() {
    var items: java.util.ArrayList<data>
    var context: Context
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): accountViewHolder {
        val inflater = LayoutInflater.from(context)
        // Passing false for attachToRoot leaves attaching the row to RecyclerView itself.
        val view: View = inflater.inflate(R.layout.list_item_view, parent, false)
        return accountViewHolder(view)
    }

    class accountViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var text: TextView
        var chennal_image: ImageView
        var Rl: RelativeLayout

        /**
         * The views are found once per holder, so rebinding a recycled row skips the lookups.
         */
        init {
            text = itemView.findViewById<TextView>(R.id.text)
            chennal_image = itemView.findViewById<ImageView>(R.id.chennal_image)
            Rl = itemView.findViewById<RelativeLayout>(R.id.Rl)
        }
    }

    override fun onBindViewHolder(holder: accountViewHolder, position: Int) {
        val data: data = items[position]
        try {
            // Every bind sets the text, using the placeholder for a null, empty or blank message,
            // so a recycled row never keeps an earlier entry's text.
            if (data.Msg != null && data.Msg!!.length != 0 && !data.Msg!!.isBlank()) {
                holder.text.text = data.Msg!!
            } else {
                holder.text.text = "Please Wait..."
            }
            // If anything in this block throws, the exception is dropped and the row keeps
            // whatever was already set.
            Picasso.get().load(data.Player).into(holder.chennal_image)
        } catch (e: java.lang.Exception) {
        }
        // The listener is replaced on every bind and captures this position's entry, so a recycled
        // row opens its current entry.
        holder.Rl.setOnClickListener {
            try {
                // "no" or an empty url means the server is offline
                if (data.Url!!.equals("no") || data.Url == null || data.Url!!.length == 0 || data.Url!!.isBlank()) {
                    Toast.makeText(context, "Currently Gaming Server is Offline", Toast.LENGTH_LONG)
                        .show()
                } else {
                    val intent = Intent(context, Player::class.java)
                    intent.putExtra("Url", data.Url)
                    // The "load" extra is always sent as "no".
                    intent.putExtra("load", "no")
                    intent.putExtra("adType", data.adType)
                    context.startActivity(intent)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    init {
        this.context = context
        this.items = items
    }
}
