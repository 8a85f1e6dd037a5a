// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): told the total
// unread count whenever it may have changed.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
