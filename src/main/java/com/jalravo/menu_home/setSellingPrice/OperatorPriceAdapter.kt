/*
 * Shows one row per operator, each with a collapsible nested list of its products. A row click
 * runs toggleDetail, which builds a fresh ProductPriceAdapter, stores or removes it in
 * childAdapters, and calls animateDetail to animate the nested list's height between 0 and its
 * measured height. bind reads childAdapters, so a recycled row shows the right open or closed
 * state without animating. setClickListener must run before any product click or toggle finishes,
 * because clickListener is lateinit and is read in both places. updateChildProducts passes
 * refreshed products to the open child adapter whose operator name matches.
 */
package com.jalravo.menu_home.setSellingPrice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import java.util.IdentityHashMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ResourceIds
import resources.ResourceLayouts
import com.jalravo.menu_home.setSellingPrice.data.OperatorSellPrice
import com.jalravo.menu_home.setSellingPrice.data.ProductSellPrice

class OperatorPriceAdapter(private val listParentProduct: List<OperatorSellPrice>) : RecyclerView.Adapter<OperatorPriceAdapter.OperatorViewHolder>() {

    /**
     * Holds the child adapter from the latest toggle, collapse included; bind never reads it and
     * relies on childAdapters instead.
     */
    private var productAdapter: ProductPriceAdapter? = null

    // Child adapters of the rows that are currently expanded, keyed by operator.
    private val childAdapters = IdentityHashMap<OperatorSellPrice, ProductPriceAdapter>()

    /**
     * onProductClick relays a product click from a nested list, and onDetailToggled fires once an
     * expand or collapse animation has ended.
     */
    interface OnParentClickListener {
        fun onProductClick(productItem: ProductSellPrice, position: Int)
        fun onDetailToggled(position: Int)
    }
    /**
     * Reading this before setClickListener throws UninitializedPropertyAccessException, which
     * would happen on a product click or at the end of any toggle animation.
     */
    private lateinit var clickListener: OnParentClickListener

    inner class OperatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * State comes from childAdapters and not from the view, because a recycled view may still
         * carry another operator's height, adapter or arrow angle.
         */
        fun bind(productItem: OperatorSellPrice) {
            itemView.findViewById<TextView>(ResourceIds.tvOperatorName).text = productItem.name
            val rvChildProducts = itemView.findViewById<RecyclerView>(ResourceIds.rvChildProducts)
            val childAdapter = childAdapters[productItem]
            rvChildProducts.visibility = if (childAdapter != null) View.VISIBLE else View.GONE
            if (childAdapter != null) {
                rvChildProducts.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Assigning the same params object again requests a layout, so the WRAP_CONTENT
                // height takes effect and any fixed height left by an animation is cleared.
                rvChildProducts.layoutParams = rvChildProducts.layoutParams
                rvChildProducts.layoutManager = rvChildProducts.layoutManager ?: LinearLayoutManager(itemView.context)
            }
            // A closed row gets null, which detaches any adapter left over from the operator this
            // view showed before.
            rvChildProducts.adapter = childAdapter
            val arrow = itemView.findViewById<View>(ResourceIds.arrow)
            // Any running rotation is cancelled so it cannot overwrite the fixed angle; 270 means
            // open and 90 means closed.
            arrow.animate().cancel()
            arrow.rotation = if (childAdapter != null) 270f else 90f

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it follows later moves of the
                // row.
                toggleDetail(itemView, productItem, adapterPosition)
            }
        }
    }

    private fun toggleDetail(rowView: View, operatorItem: OperatorSellPrice, position: Int) {
        val rvChildProducts = rowView.findViewById<RecyclerView>(ResourceIds.rvChildProducts)
        val arrow = rowView.findViewById<View>(ResourceIds.arrow)

        // Read before visibility is set below, so isVisible means the panel was open and is
        // now collapsing.
        val isVisible = rvChildProducts.visibility == View.VISIBLE
        val toRotation = if (isVisible) 90f else 270f

        // Also set when collapsing, so the shrinking height stays visible; animateDetail hides the
        // list once the collapse ends.
        rvChildProducts.visibility = View.VISIBLE
        arrow.animate().rotation(toRotation).setDuration(300)
        // A new adapter is built even on collapse. In that case it is shown only while the list
        // shrinks and is never stored, so reopening always starts from operatorItem.detail.
        val childAdapter = ProductPriceAdapter(operatorItem.detail ?: emptyList<ProductSellPrice>())
        productAdapter = childAdapter
        if (isVisible) {
            childAdapters.remove(operatorItem)
        } else {
            childAdapters[operatorItem] = childAdapter
        }
        rvChildProducts.adapter = productAdapter
        productAdapter?.setSettingProfitListener(object : ProductPriceAdapter.OnSettingProfitClickListener {
            override fun onSettingProfitClick(productItem: ProductSellPrice, position: Int) {
                clickListener.onProductClick(productItem,position)
            }
        })
        // A new LinearLayoutManager replaces the old one on every toggle.
        rvChildProducts.layoutManager = LinearLayoutManager(rowView.context)
        rvChildProducts.setHasFixedSize(true)

        animateDetail(isVisible, rvChildProducts, position)
    }


    /**
     * A collapse runs from the current height to 0 over 300 ms and then sets GONE. An expand
     * measures the full height and animates up to it. For example, with a measured height of 480
     * px, frames step from 0 to 480 and the height then returns to WRAP_CONTENT.
     */
    private fun animateDetail(isVisible: Boolean, rvChildProducts: RecyclerView, position: Int){
        if (isVisible) {
            // Collapse
            rvChildProducts.let {
                val heightAnimator = ValueAnimator.ofInt(it.height, 0)
                heightAnimator.addUpdateListener { animation ->
                    applyCollapseHeight(it, animation)
                }
                heightAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        it.visibility = View.GONE
                        clickListener.onDetailToggled(position) // Notify parent adapter
                    }
                })
                heightAnimator.duration = 300
                heightAnimator.interpolator = AccelerateDecelerateInterpolator()
                heightAnimator.start()
            }
        } else {
            // Expand
            rvChildProducts.let {
                it.visibility = View.VISIBLE
                // EXACTLY at the current width with an UNSPECIFIED height yields the height the
                // whole list wants, with no limit from the parent.
                it.measure(
                    View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val targetHeight = it.measuredHeight

                val heightAnimator = ValueAnimator.ofInt(0, targetHeight)
                heightAnimator.addUpdateListener { animation ->
                    applyExpandHeight(it, animation)
                }
                heightAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Going back to WRAP_CONTENT lets later product updates resize the list
                        // instead of leaving it at the last animated pixel height.
                        it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = it.layoutParams
                        clickListener.onDetailToggled(position) // Notify parent adapter
                    }
                })
                heightAnimator.duration = 300
                heightAnimator.interpolator = AccelerateDecelerateInterpolator()
                heightAnimator.start()
            }
        }
    }

    /**
     * Each frame writes the animated height and reassigns the params to request layout; the Int
     * cast holds because the animator comes from ofInt.
     */
    private fun applyCollapseHeight(recyclerView: RecyclerView, animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        recyclerView.layoutParams.height = animatedValue
        recyclerView.layoutParams = recyclerView.layoutParams
    }

    /**
     * Same per-frame update as the collapse path, applied while the height grows.
     */
    private fun applyExpandHeight(recyclerView: RecyclerView, animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        recyclerView.layoutParams.height = animatedValue
        recyclerView.layoutParams = recyclerView.layoutParams
    }

    override fun onBindViewHolder(holder: OperatorViewHolder, position: Int) {
        val productItem = listParentProduct[position]
        holder.bind(productItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperatorViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(ResourceLayouts.item_selling_price, parent, false)
        return OperatorViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listParentProduct.size
    }

    /**
     * The operator is taken from the first product, so an empty list gives a null name and can
     * only match an operator whose name is null. If several open operators share a name, one is
     * picked in IdentityHashMap iteration order, which is unspecified.
     */
    fun updateChildProducts(listChildProduct: List<ProductSellPrice>, position: Int) {
        // Reaches the open row of the operator these products belong to; does nothing when it is
        // closed.
        val operatorName = listChildProduct.firstOrNull()?.nama_operator
        childAdapters.entries.firstOrNull { it.key.name == operatorName }?.value?.updateProducts(listChildProduct,position)
    }

    fun setClickListener(onClickParentAdapter: OnParentClickListener){
        clickListener = onClickParentAdapter
    }

    companion object{
        private val TAG = OperatorPriceAdapter::class.java.simpleName
    }
}
