package biz.obvivio.yatu.view.fragment;

import androidx.fragment.app.Fragment;

// Fragment 基类
public class FragmentBase extends Fragment {
}
