/* Software example "Hello World Small": prints a greeting with the BSP's small stdio. */
#include "sys/alt_stdio.h"

int main(void)
{
	alt_putstr("Hello from Nios II!\n");
	return 0;
}
