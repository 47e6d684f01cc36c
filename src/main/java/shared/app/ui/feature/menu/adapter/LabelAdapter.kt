/*
 * LabelHolder inflates item_label, whose root must be a TextView, and paints it on each bind from
 * the label's colour. LabelAdapter keeps the labels and binds each row through LabelHolder.
 */
package shared.app.ui.feature.menu.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.extensions.dp
import app.core.extensions.parseColor
import com.NorneNo.KazanKamin.R
import com.norneno.data.dto.foods.Label

/** A label chip: the name in white on the label's colour, or in that colour on an outline when not filled. */
class LabelHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false)) {

    fun bind(label: Label, filled: Boolean = true) {
        val view = itemView as TextView
        val color = parseColor(label.color, view.context, R.attr.colorPrimary)
        view.text = label.name
        view.setTextColor(if (filled) Color.WHITE else color)
        // A new drawable is made on each bind, so recycled rows keep no old colour. The 1 dp
        // stroke in the same colour gives filled and outlined chips the same size, both with 12 dp
        // corners.
        view.background = GradientDrawable().apply {
            cornerRadius = view.context.dp(12).toFloat()
            setColor(if (filled) color else Color.TRANSPARENT)
            setStroke(view.context.dp(1), color)
        }
    }
}

/** A food's labels. */
class LabelAdapter : RecyclerView.Adapter<LabelHolder>() {
    private var labels = emptyList<Label>()

    fun setLabels(labels: List<Label>) {
        this.labels = labels
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LabelHolder(parent)

    /**
     * The adapter always binds filled chips; an outlined chip only comes from calling bind with
     * filled = false.
     */
    override fun onBindViewHolder(holder: LabelHolder, position: Int) = holder.bind(labels[position])
}
