// Stand-in for the ConvenientBanner library's holder factory
// (com.bigkoo.convenientbanner.holder.CBViewHolderCreator).
package com.bigkoo.convenientbanner.holder;

/**
 * Makes one Holder per banner page.
 */
public interface CBViewHolderCreator {

    /**
     * @return a new {@link Holder}
     */
    Object createHolder();
}
