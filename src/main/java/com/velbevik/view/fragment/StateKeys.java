package com.velbevik.view.fragment;

import com.velbevik.view.PageUrlSource;

/**
 * The keys under which a pager keeps the state of its pages: a PageUrlSource under the name
 * its fragments use.
 */
public interface StateKeys extends PageUrlSource {
}
