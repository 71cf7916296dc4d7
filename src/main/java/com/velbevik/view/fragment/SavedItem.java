package com.velbevik.view.fragment;

public class SavedItem extends BaseFragment {
}
