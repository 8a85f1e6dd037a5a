package com.belrivex.dorvolio.dorvolio.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Card stack of rooms shown through NewRoomListAdapter. The top card is the last item (see
 * DorvolioOverLayCardLayoutManager); toLeft and toRight move it off the stack to that side,
 * which brings up the next card.
 */
public class RoomListFragment extends Fragment {

    private final List<DorvolioRoomBean> rooms = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewRoomListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new DorvolioOverLayCardLayoutManager(inflater.getContext()));
        adapter = new NewRoomListAdapter(this, rooms, true);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void toLeft() {
        moveTopCard(-1);
    }

    public void toRight() {
        moveTopCard(1);
    }

    private void moveTopCard(final int direction) {
        if (rooms.isEmpty() || recyclerView == null) {
            return;
        }
        final int top = rooms.size() - 1;
        final View card = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (card == null) {
            removeTop(top);
            return;
        }
        card.animate().translationX(direction * recyclerView.getWidth()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view is recycled for later cards, so it goes back to its place.
                card.setTranslationX(0);
                removeTop(top);
            }
        }).start();
    }

    private void removeTop(int top) {
        if (top < rooms.size()) {
            rooms.remove(top);
            adapter.notifyItemRemoved(top);
        }
    }
}
