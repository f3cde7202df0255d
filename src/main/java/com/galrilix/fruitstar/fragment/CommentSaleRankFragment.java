/*
 * Shows one tab of the sales ranking. It loads every sales statistic in a single request, and the
 * tab index from its arguments picks which records ChartSaleAdapter displays. newInstance stores
 * the index, onCreate restores it, and onCreateView sets up the list and fetches. Tab 0 keeps
 * types 1, 2, 4 and 8, tab 1 keeps 16, 32, 64 and 128, tab 2 interleaves the two groups in a fixed
 * order, and tab 3 shows the data unchanged.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ChartSaleAdapter;
import com.galrilix.model.StaCommonModel;
import com.galrilix.model.StaDayEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 果品评价排行-销量
 */
public class CommentSaleRankFragment extends FBaseFragment {

    private static final String TAG = CommentSaleRankFragment.class.getSimpleName();

    private ChartSaleAdapter adapter;
    private ListView chartListView;

    //Bundle中保存viewpager内Tab位置的键，位置从0开始
    private static final String TABPOSITION = "position";
    //当前选择是那个Tab，是viewpager中的位置
    private int currenttab = 0;

    /**
     * A null position fails when putInt unboxes it. Use this method so that onCreate can read the
     * tab index.
     */
    public static CommentSaleRankFragment newInstance(final Integer position){
        CommentSaleRankFragment fragment = new CommentSaleRankFragment();
        //设置它的Bundle信息
        Bundle data = new Bundle();
        data.putInt(TABPOSITION, position);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws if the fragment has no arguments. The super call runs first so the base
        // fields are set before the view is built.
        currenttab = this.getArguments().getInt(TABPOSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment_rank, container, false);
        initView(root);
        getData();
        return root;
    }

    private void initView(View root) {
        chartListView = (ListView) root.findViewById(R.id.listview);
        adapter = new ChartSaleAdapter(context);
        chartListView.setAdapter(adapter);
    }

    private void getData() {
        //获取数据不分昨天还是七日
        actionClient.getRankingAction().getSaleSta(StaDayEnum.昨天, new ActionCallbackListener<List<StaCommonModel>>() {
            @Override
            public void onSuccess(List<StaCommonModel> data) {
                // Nothing happens for an empty list or for a tab index other than 0 to 3.
                if (data.size() > 0) {
                    if (currenttab==0){
                        adapter.setItems(getYesterDayData(data));
                    }else if (currenttab==1){
                        adapter.setItems(getSevenDayData(data));
                    }else if (currenttab==2){
                        adapter.setItems(getContrastData(data));
                    }else if (currenttab==3){
                        adapter.setItems(data);
                    }
                }
            }

            // Errors are swallowed silently, and the adapter keeps its current rows.
            @Override
            public void onFailure(String errorCode, String message) {
            }
        });
    }

    // 按照排位的顺序
    private List<StaCommonModel> getContrastData(List<StaCommonModel> data) {
        List<StaCommonModel> datas = new ArrayList<StaCommonModel>();
        //创建一个模板
        StaCommonModel[] models = new StaCommonModel[8];
        // Each of the eight known types owns a fixed slot. Unknown types are ignored, and a
        // repeated type overwrites the earlier record.
        for(int i=0;i<data.size();i++){
            int type = data.get(i).getType().getValue();
            switch (type){
                // The resulting slot order is 1, 16, 4, 64, 2, 32, 8, 128.
                case 1:// 昨日
                    models[0] = data.get(i);
                    break;
                case 16:// 七日
                    models[1] = data.get(i);
                    break;
                case 2:// 昨日
                    models[4] = data.get(i);
                    break;
                case 64:// 七日
                    models[3] = data.get(i);
                    break;
                case 4:// 昨日
                    models[2] = data.get(i);
                    break;
                case 32:// 七日
                    models[5] = data.get(i);
                    break;
                case 8:// 昨日
                    models[6] = data.get(i);
                    break;
                case 128:// 七日
                    models[7] = data.get(i);
                    break;
            }
        }
        // Copies the filled slots in slot order.
        for(int i=0; i<models.length; i++){
            // Example: a reply holding only types 128 and 1 gives two rows, 1 then 128, whatever
            // their order in data.
            if (models[i] != null) {
                datas.add(models[i]);
            }
        }
        return datas;
    }

    // 七日
    private List<StaCommonModel> getSevenDayData(List<StaCommonModel> data) {
        List<StaCommonModel> datas = new ArrayList<StaCommonModel>();
        for (int i = 0; i < data.size(); i++) {
            int type = data.get(i).getType().getValue();
            // Selects the four types placed in odd slots by getContrastData, keeping their input
            // order.
            if (type == 16 || type == 32 || type == 64|| type == 128){
                datas.add(data.get(i));
            }
        }
        return datas;
    }

    // 昨日
    private List<StaCommonModel> getYesterDayData(List<StaCommonModel> data) {
        List<StaCommonModel> datas = new ArrayList<StaCommonModel>();
        for(int i=0; i<data.size(); i++){
            int type = data.get(i).getType().getValue();
            // Selects the four types placed in even slots by getContrastData, keeping their input
            // order.
            if (type == 1 || type == 2 || type == 4|| type == 8){
                datas.add(data.get(i));
            }
        }
        return datas;
    }
}
