/*
 * One page of song results together with the token returned for paging.
 */
package com.welviro.app.data.model;

import java.util.List;

public class SongListModel
{
    public List<SongModel> items;
    public String pageToken;
}
