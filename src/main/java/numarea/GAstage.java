/*
 * Lists four genetic-algorithm stages: Pre, Select, Cross, Mutate.
 */
package numarea;

enum GAstage
{
    Pre, Select, Cross, Mutate ;
}
