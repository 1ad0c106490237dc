/*
 * Fills each item_game row from a BrainsBean: its content goes into the question view, and its
 * answer goes into the answer view after a fixed prefix.
 */
package om.talvato.fksjkgsg.calkealfeg.acalsoeg.wiajeijgkg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import com.zifuai.qowotwt.BrainsBean

/** The brain teasers: question, answer and a delete button. */
class GameAdapter : BaseQuickAdapter<BrainsBean, BaseViewHolder>(R.layout.item_game) {

    init {
        // Registering the id is what sends taps on item_delete to the adapter's child-click
        // listener rather than to the row click.
        addChildClickViewIds(R.id.item_delete)
    }

    override fun convert(holder: BaseViewHolder, item: BrainsBean) {
        holder.setText(R.id.tv_game_question, item.content)
        holder.setText(R.id.tv_game_answer, "答案：" + item.answer)
    }
}
