package com.cytevia.music.fragment; public class SearchFragment extends BaseFragment2 {}
