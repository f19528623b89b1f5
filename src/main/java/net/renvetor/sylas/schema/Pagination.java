package net.renvetor.sylas.schema;

import java.util.List;

import lombok.Data;

/**
 * One page of a longer list.
 */
@Data
public class Pagination<T> {

  /**
   * index of this page, from 0
   */
  private final int page;

  /**
   * how many pages there are
   */
  private final int pages;

  /**
   * the items on this page
   */
  private final List<T> items;
}
