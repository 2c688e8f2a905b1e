package com.cytevia.music.fragment; public class RankFragment extends BaseFragment2 {}
